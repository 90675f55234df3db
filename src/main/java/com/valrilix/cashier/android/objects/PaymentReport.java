/*
 * Holds one payment record as a plain mutable bean of twenty fields, each read and written only
 * through its own getter and setter pair. No getter or setter checks, converts or defaults its
 * value, and no field depends on another, so any subset may be filled in any order while the rest
 * stay null. No call order is required.
 */
package com.valrilix.cashier.android.objects;

import java.math.BigDecimal;
import java.util.Date;

public class PaymentReport {
	/**
	 * Every field is a wrapper or reference type, so each starts as null and its getter returns
	 * null until set; unboxing one, such as assigning getStatus() to an int, throws
	 * NullPointerException when it is unset.
	 */
	private Long mFromAgentID;
	private Long mToAgentID;
	private Long mFromProviderID;
	private Long mToProviderID;
	private String mToProviderName;
	private Long mID;
	private Long mOperatorID;
	/**
	 * The Date fields keep the very object passed to their setters, and the getters hand back that
	 * same object, so later changes a caller makes to it show up in this report too.
	 */
	private Date mPaymentDate;
	private Date mRecieptDate;
	private Long mRecieptID;
	/**
	 * The account and terminal identifiers are Strings, unlike the other identifiers, which are
	 * Long.
	 */
	private String mToAccount;
	private String mTerminalID;
	private Date mTransactionDate;
	private Long mUID;
	private Long mCancelUID;
	/**
	 * The amounts are BigDecimal, so they keep the exact value and scale given; nothing here
	 * checks that the from and to amounts agree or are positive.
	 */
	private BigDecimal mFromAmount;
	private BigDecimal mToAmount;
	private Long mPaymentID;
	private Integer mErrorCode;
	private Integer mStatus;

	public Long getCancelUID() {
		return mCancelUID;
	}

	public void setCancelUID(Long cancelUID) {
		mCancelUID = cancelUID;
	}

	public Integer getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(Integer errorCode) {
		mErrorCode = errorCode;
	}

	public Long getFromAgentID() {
		return mFromAgentID;
	}

	public void setFromAgentID(Long fromAgentID) {
		mFromAgentID = fromAgentID;
	}

	public Long getToAgentID() {
		return mToAgentID;
	}

	public void setToAgentID(Long toAgentID) {
		mToAgentID = toAgentID;
	}

	public Long getFromProviderID() {
		return mFromProviderID;
	}

	public void setFromProviderID(Long fromProviderID) {
		mFromProviderID = fromProviderID;
	}

	public Long getID() {
		return mID;
	}

	public void setID(Long id) {
		mID = id;
	}

	public Long getOperatorID() {
		return mOperatorID;
	}

	public void setOperatorID(Long operatorID) {
		mOperatorID = operatorID;
	}

	public Long getPaymentID() {
		return mPaymentID;
	}

	public void setPaymentID(Long paymentID) {
		mPaymentID = paymentID;
	}

	public Date getPaymentDate() {
		return mPaymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		mPaymentDate = paymentDate;
	}

	public Date getRecieptDate() {
		return mRecieptDate;
	}

	public void setRecieptDate(Date recieptDate) {
		mRecieptDate = recieptDate;
	}

	public Long getRecieptID() {
		return mRecieptID;
	}

	public void setRecieptID(Long recieptID) {
		mRecieptID = recieptID;
	}

	public Integer getStatus() {
		return mStatus;
	}

	public void setStatus(Integer status) {
		mStatus = status;
	}

	public String getToAccount() {
		return mToAccount;
	}

	public void setToAccount(String toAccount) {
		mToAccount = toAccount;
	}

	public Long getToProviderID() {
		return mToProviderID;
	}

	public void setToProviderID(Long toProviderID) {
		mToProviderID = toProviderID;
	}

	public String getToProviderName() {
		return mToProviderName;
	}

	public void setToProviderName(String toProviderName) {
		mToProviderName = toProviderName;
	}

	public String getTerminalID() {
		return mTerminalID;
	}

	public void setTerminalID(String terminalID) {
		mTerminalID = terminalID;
	}

	public Date getTransactionDate() {
		return mTransactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		mTransactionDate = transactionDate;
	}

	public Long getUID() {
		return mUID;
	}

	public void setUID(Long uID) {
		mUID = uID;
	}

	public BigDecimal getFromAmount() {
		return mFromAmount;
	}

	public void setFromAmount(BigDecimal fromAmount) {
		mFromAmount = fromAmount;
	}

	public BigDecimal getToAmount() {
		return mToAmount;
	}

	public void setToAmount(BigDecimal toAmount) {
		mToAmount = toAmount;
	}
}
