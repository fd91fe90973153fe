/*
 * Holds one step of an application's history: when it happened, who acted, who received it, what
 * was done and why. The three numeric fields are kept as Integer codes; getProgressFrom,
 * getProgressTo and getProgressOperation turn them into fixed labels, and getProgressOperationKey
 * exposes the raw operation code.
 */
package com.norvovex.app.hro.entities;

public class WorkProgressInfo {
	
	/* 处理时间*/
	private String progressDateTime;
	/* 处理人类型*/
	private Integer progressFrom;
	/* 接收人类型*/
	private Integer progressTo;
	/* 处理内容*/
	private Integer progressOperation;
	/* 理由*/
	private String progressReason;
	
	public String getProgressDateTime() {
		return progressDateTime;
	}
	public void setProgressDateTime(String progressDateTime) {
		this.progressDateTime = progressDateTime;
	}
	/**
	 * progressFrom and progressTo share one mapping for codes 0 to 3; other codes, or a receiver
	 * type never set, give an empty string.
	 */
	public String getProgressFrom() {
		if(progressFrom == 0){
			return "员工";
		}else if(progressFrom == 1){
			return "企业HR";
		}else if(progressFrom == 2){
			return "HRO客户经理";
		}else if(progressFrom == 3){
			return "HRO办事人员";
		}
		return "";
	}
	public void setProgressFrom(int progressFrom) {
		this.progressFrom = progressFrom;
	}
	public String getProgressTo() {
		if(progressTo == null){
			return "";
		}else if(progressTo == 0){
			return "员工";
		}else if(progressTo == 1){
			return "企业HR";
		}else if(progressTo == 2){
			return "HRO客户经理";
		}else if(progressTo == 3){
			return "HRO办事人员";
		}
		return "";
	}
	public void setProgressTo(int progressTo) {
		this.progressTo = progressTo;
	}
	public String getProgressOperation() {
		// Codes 0 to 3 map to fixed labels, and any other code, such as 5, falls through to an
		// empty string.
		if(progressOperation == 0){
			return "退回到";
		}else if(progressOperation == 1){
			return "提交给";
		}else if(progressOperation == 2){
			return "办理成功";
		}else if(progressOperation == 3){
			return "撤回申请";
		}
		return "";
	}
	
	/**
	 * Returns the raw operation code so callers can branch on the number rather than on the label
	 * text.
	 */
	public Integer getProgressOperationKey() {
		return progressOperation;
	}
	public void setProgressOperation(int progressOperation) {
		this.progressOperation = progressOperation;
	}

	public String getProgressReason() {
		return progressReason;
	}
	public void setProgressReason(String progressReason) {
		this.progressReason = progressReason;
	}


	
}
