/*
 * Holds one application record: id, category name in three languages, time and a numeric status.
 * getWorkStatus turns that status into a display label, while getWorkStatusKey returns the raw
 * number for code that needs the status itself.
 */
package com.norvovex.app.hro.entities;

public class WorkListInfo {
	
	/* 申请履历ID*/
	private String workId;
	/* 申请类别中文*/
	private String workCName;
	/* 申请类别泰文*/
	private String workTName;
	/* 申请类别英文*/
	private String workEName;
	/* 申请时间*/
	private String workTime;
	/* 申请状态*/
	private Integer workStatus;
	
	public String getWorkId() {
		return workId;
	}
	public void setWorkId(String workId) {
		this.workId = workId;
	}
	public String getWorkCName() {
		return workCName;
	}
	public void setWorkCName(String workCName) {
		this.workCName = workCName;
	}
	public String getWorkTName() {
		return workTName;
	}
	public void setWorkTName(String workTName) {
		this.workTName = workTName;
	}
	public String getWorkEName() {
		return workEName;
	}
	public void setWorkEName(String workEName) {
		this.workEName = workEName;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	
	/**
	 * Maps -1, 0, 1 and 4 to fixed labels; every other code gives an empty string, e.g. 2 falls
	 * through each branch and returns "".
	 */
	public String getWorkStatus() {
		if(workStatus == -1){
			return "已退回";
		}else if(workStatus == 0){
			return "办理中";
		}else if(workStatus == 1){
			return "已完成";
		}else if(workStatus == 4){
			return "已撤回";
		}
		return "";
	}
	public Integer getWorkStatusKey() {
		return workStatus;
	}
	public void setWorkStatus(Integer workStatus) {
		this.workStatus = workStatus;
	}

}
