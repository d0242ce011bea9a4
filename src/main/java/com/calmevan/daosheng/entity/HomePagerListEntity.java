/*
 * Holds one day's entry on the home page list: that date's booking, sport, health-report and
 * eating texts, the time shown beside each, up to three image addresses and a report address. The
 * whole object is serializable. HomePagerFragment's row adapter reads it and hides any section or
 * image whose field is null, so null means "nothing recorded". The eight-argument constructor
 * fills the date, the four content texts and the image addresses, and leaves the times and
 * reporturl null until their setters run.
 */
package com.calmevan.daosheng.entity;

import java.io.Serializable;

/**
 * 首页列表数据实体
 */
public class HomePagerListEntity implements Serializable {

	/**
	 * In a list row, a null content field hides the matching section; Report itself is never shown
	 * as text, only tested for null to decide whether the health-report section appears.
	 */
	private String Date, Sport, Ordered, Report, Eating;
	/**
	 * These are shown beside their content texts, and a null time leaves that text view unchanged.
	 */
	private String SportTime, OrderedTime, ReportTime, EatingTime;
	private String iv1_url, iv2_url, iv3_url;
	/**
	 * Set only through its setter and printed by toString.
	 */
	private String reporturl;

	public HomePagerListEntity() {
	}

	/**
	 * The four time fields and reporturl are not parameters here and stay null.
	 */
	public HomePagerListEntity(String date, String sport, String ordered,
			String report, String eating, String iv1_url, String iv2_url,
			String iv3_url) {
		super();
		Date = date;
		Sport = sport;
		Ordered = ordered;
		Report = report;
		Eating = eating;
		this.iv1_url = iv1_url;
		this.iv2_url = iv2_url;
		this.iv3_url = iv3_url;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getSport() {
		return Sport;
	}

	public void setSport(String sport) {
		Sport = sport;
	}

	public String getOrdered() {
		return Ordered;
	}

	public void setOrdered(String ordered) {
		Ordered = ordered;
	}

	public String getReport() {
		return Report;
	}

	public void setReport(String report) {
		Report = report;
	}

	public String getEating() {
		return Eating;
	}

	public void setEating(String eating) {
		Eating = eating;
	}

	public String getIv1_url() {
		return iv1_url;
	}

	public void setIv1_url(String iv1_url) {
		this.iv1_url = iv1_url;
	}

	public String getIv2_url() {
		return iv2_url;
	}

	public void setIv2_url(String iv2_url) {
		this.iv2_url = iv2_url;
	}

	public String getIv3_url() {
		return iv3_url;
	}

	public void setIv3_url(String iv3_url) {
		this.iv3_url = iv3_url;
	}

	public String getSportTime() {
		return SportTime;
	}

	public void setSportTime(String sportTime) {
		SportTime = sportTime;
	}

	public String getOrderedTime() {
		return OrderedTime;
	}

	public void setOrderedTime(String orderedTime) {
		OrderedTime = orderedTime;
	}

	public String getReportTime() {
		return ReportTime;
	}

	public void setReportTime(String reportTime) {
		ReportTime = reportTime;
	}

	public String getEatingTime() {
		return EatingTime;
	}

	public void setEatingTime(String eatingTime) {
		EatingTime = eatingTime;
	}

	public String getReporturl() {
		return reporturl;
	}

	public void setReporturl(String reporturl) {
		this.reporturl = reporturl;
	}

	@Override
	public String toString() {
		// String concatenation prints unset fields as "null", so every field appears even when
		// empty.
		return "HomePagerListEntity [Date=" + Date + ", Sport=" + Sport
				+ ", Ordered=" + Ordered + ", Report=" + Report + ", Eating="
				+ Eating + ", SportTime=" + SportTime + ", OrderedTime="
				+ OrderedTime + ", ReportTime=" + ReportTime + ", EatingTime="
				+ EatingTime + ", iv1_url=" + iv1_url + ", iv2_url=" + iv2_url
				+ ", iv3_url=" + iv3_url +", reporturl=" + reporturl +"]";
	}

}
