/*
 * Result for one company: the Company in data plus eight lists for images, tags, comments, phones,
 * sellers, engineers, agency brands and projects. Each list is independent and null when absent.
 * Sellers and engineers share the People type, so only the field tells them apart.
 */
package com.elrarix.gongkong.bean.ret;

import com.elrarix.gongkong.bean.AgencyBrand;
import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.bean.Comment2;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.CompanyPic;
import com.elrarix.gongkong.bean.People;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.Tag;
import com.elrarix.gongkong.bean.Tel;

import java.util.List;

/**
 * 商家详情返回结果
 */
public class CompanyInfoRet extends Result {
    private Company data;
    private List<CompanyPic> image;
    private List<Tag> tag;
    private List<Comment2> comment;
    private List<Tel> tel;
    private List<People> seller;
    private List<People> engineer;
    /**
     * Holds AgencyBrand, which is not Serializable, unlike the Case and People lists beside it.
     */
    private List<AgencyBrand> agencyBrand;
    private List<Case> companyProject;

    public Company getData() {
        return data;
    }

    public List<CompanyPic> getImage() {
        return image;
    }

    public List<Tag> getTag() {
        return tag;
    }

    public List<Comment2> getComment() {
        return comment;
    }

    public List<Tel> getTel() {
        return tel;
    }

    public List<People> getSeller() {
        return seller;
    }

    public List<People> getEngineer() {
        return engineer;
    }

    public List<AgencyBrand> getAgencyBrand() {
        return agencyBrand;
    }

    public List<Case> getCompanyProject() {
        return companyProject;
    }
}
