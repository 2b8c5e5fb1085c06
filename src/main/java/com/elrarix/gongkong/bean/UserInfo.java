/*
 * Carries a user's profile and account state as plain fields: identity, contact details and their
 * verification codes, social counts, balance and score, login times, company binding, and
 * certification images. No method holds logic or validation. Every setter stores its argument as
 * given, and every getter returns the field, so the value ranges listed in the field comments hold
 * only if whoever fills the object keeps them. Int and long fields start at 0 and String fields at
 * null.
 */
package com.elrarix.gongkong.bean;

/**
 * 用户信息
 */
public class UserInfo {

	/**
	 * 用户UID
	 */
	private int mid;
	
	/**
	 * 货币余额
	 */

	private String balance;
	
	/**
	 * 验证生日
	 */
	private String birthday;
	
	/**
	 * 电子邮箱
	 */
	private String email;
	
	/**
	 * 验证邮箱，2成功，1等待中，0已过期
	 */
	private int email_status;
	/**
	 * 个人形象
	 */
	private String face;
	
	/**
	 * 粉丝数
	 */
	private int fans;
	/**
	 * 关注数
	 */
	private int follow;
	
	/**
	 * 注册IP
	 */
	private String joinip;
	
	/**
	 * 注册时间
	 */
	private long jointime;
	/**
	 * 描述
	 */
	private String message;
	
	/**
	 * 绑定手机号
	 */
	private String mobile;
	
	/**
	 * 验证手机号，2成功，1等待中，0已过期
	 */
	private int mobile_status;
	
	/**
	 * This is a separate field from message, and nothing here copies one into the other.
	 */
	private String msg;
	
	/**
	 * 昵称
	 */
	private String nickname;
	
	/**
	 * 获取状态：1正常，0未登录，-1系统维护
	 */
	private int ret;
	
	/**
	 * 货币积分
	 */
	private int score;
	
	/**
	 * 验证性别
	 */
	private int sex;
	/**
	 * 正常状态：1 私有状态：0
	 */
	private int status;
	
	/**
	 * 风格信息
	 */
	private String style;
	
	/**
	 * 用户ID
	 */
	private String userid;
	
	/**
	 * 点赞数
	 */
	private int zan;
	
	/**
	 * 最后登录时间
	 */
	private long lastlogintime;

	/**
	 * No codes are given for type. Like every int field here it defaults to 0, so an unset value
	 * cannot be told apart from an explicit 0.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(long lastlogintime) {
		this.lastlogintime = lastlogintime;
	}



	/**
	 * Balance is kept as text, unlike the int score, so a caller must parse it before doing
	 * arithmetic and handle null or non-numeric values.
	 */
	public String getBalance() {
		return balance;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getEmail() {
		return email;
	}
	
	/**
	 * A new instance whose status was never set returns 0, which the field's codes read as
	 * expired, not unknown.
	 */
	public int getEmail_status() {
		return email_status;
	}
	public String getFace() {
		return face;
	}
	public int getFans() {
		return fans;
	}
	public int getFollow() {
		return follow;
	}
	public String getJoinip() {
		return joinip;
	}
	/**
	 * jointime and lastlogintime are longs defaulting to 0; their unit is set by whoever fills
	 * them, not by this class.
	 */
	public long getJointime() {
		return jointime;
	}
	public String getMessage() {
		return message;
	}
	public String getMobile() {
		return mobile;
	}
	
	public int getMobile_status() {
		return mobile_status;
	}

	public String getMsg() {
		return msg;
	}
	public String getNickname() {
		return nickname;
	}
	/**
	 * Until setRet is called this returns 0, which the field's codes read as not logged in.
	 */
	public int getRet() {
		return ret;
	}
	public int getScore() {
		return score;
	}
	public int getSex() {
		return sex;
	}
	public int getStatus() {
		return status;
	}
	public String getStyle() {
		return style;
	}
	public int getZan() {
		return zan;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setEmail_status(int email_status) {
		this.email_status = email_status;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
	public void setFollow(int follow) {
		this.follow = follow;
	}
	public void setJoinip(String joinip) {
		this.joinip = joinip;
	}
	public void setJointime(long jointime) {
		this.jointime = jointime;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setMobile_status(int mobile_status) {
		this.mobile_status = mobile_status;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public void setZan(int zan) {
		this.zan = zan;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}

	/** 名片 */
	private String businessCardImage;
	
	/** 企业名称绑定（1表示绑定用户名，2表示绑定企业id） */
	private int bindstatus;
	
	/**
	 * 绑定公司名称
	 */
	private String bindcompanycity;
	
	/** 绑定公司ID */
	private int bindcompanyid;

	/**
	 * 用户认证 0:未填写 1：待审核 2：审核成功 3：审核失败
	 */
	private int certificate;

	/** 真实姓名 */
	private String realname;

	/** 身份证照片（手持） */
	private String IDImage;

	/** 税务登记证照片 */
	private String taxregistrationimage;

	/** 名片 */
	public String getBusinessCardImage() {
		return businessCardImage;
	}

	/** 名片 */
	public void setBusinessCardImage(String businessCardImage) {
		this.businessCardImage = businessCardImage;
	}

	/** 企业名称绑定（1表示绑定用户名，2表示绑定企业id） */
	public int getBindstatus() {
		// The default 0 is neither of the two documented codes, so it marks a binding that was
		// never set.
		return bindstatus;
	}

	/** 企业名称绑定（1表示绑定用户名，2表示绑定企业id） */
	public void setBindstatus(int bindstatus) {
		this.bindstatus = bindstatus;
	}

	/** 绑定公司ID */
	public int getBindcompanyid() {
		return bindcompanyid;
	}

	/** 绑定公司ID */
	public void setBindcompanyid(int bindcompanyid) {
		this.bindcompanyid = bindcompanyid;
	}

	/**
	 * 绑定公司名称
	 */
	public String getBindcompanycity() {
		return bindcompanycity;
	}

	/**
	 * 绑定公司名称
	 */
	public void setBindcompanycity(String bindcompanycity) {
		this.bindcompanycity = bindcompanycity;
	}

	/**
	 * 用户认证 0:未填写 1：待审核 2：审核成功 3：审核失败
	 */
	public int getCertificate() {
		// The default 0 matches the not-filled code, so an unset object reads as not submitted,
		// not as failed.
		return certificate;
	}

	/**
	 * 用户认证 0:未填写 1：待审核 2：审核成功 3：审核失败
	 */
	public void setCertificate(int certificate) {
		this.certificate = certificate;
	}

	/** 真实姓名 */
	public String getRealname() {
		return realname;
	}

	/** 真实姓名 */
	public void setRealname(String realname) {
		this.realname = realname;
	}

	/** 身份证照片（手持） */
	public String getIDImage() {
		return IDImage;
	}

	/** 身份证照片（手持） */
	public void setIDImage(String iDImage) {
		// The parameter is spelled iDImage, so the assignment reaches the field without this.
		// Renaming the parameter to IDImage would make the line assign the parameter to itself.
		IDImage = iDImage;
	}

	/** 税务登记证照片 */
	public String getTaxregistrationimage() {
		return taxregistrationimage;
	}

	/** 税务登记证照片 */
	public void setTaxregistrationimage(String taxregistrationimage) {
		this.taxregistrationimage = taxregistrationimage;
	}

}
