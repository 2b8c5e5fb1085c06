/*
 * Groups four option objects (PLC, touch-screen, inverter and drive system) behind plain getters
 * and setters, with each field null until its setter is called. Java serialization of an instance
 * also needs the type of every non-null field to be serializable.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * 风格选项
 *
 */
public class StyleOption implements Serializable{

	/**
	 * PLC选项
	 */
	private PLC plc;
	
	/**
	 * 触模屏选项
	 */
	private HMI hmi;
	
	/**
	 * 变频选项
	 */
	private Inverter inverter;
	
	/**
	 * 传动选项
	 */
	private PriSystem prisystem;

	/** PLC选项 */
	public PLC getPlc() {
		return plc;
	}

	/** PLC选项 */
	public void setPlc(PLC plc) {
		this.plc = plc;
	}

	/** 触模屏选项 */
	public HMI getHmi() {
		return hmi;
	}

	/** 触模屏选项 */
	public void setHmi(HMI hmi) {
		this.hmi = hmi;
	}

	/** 变频选项 */
	public Inverter getInverter() {
		return inverter;
	}

	/** 变频选项 */
	public void setInverter(Inverter inverter) {
		this.inverter = inverter;
	}

	/** 传动选项 */
	public PriSystem getPrisystem() {
		return prisystem;
	}

	/** 传动选项 */
	public void setPrisystem(PriSystem prisystem) {
		this.prisystem = prisystem;
	}
	
	
	
	
}
