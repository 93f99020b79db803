/*
 * Holds a user's book counts for the personal center, books bought and books sold, as int fields
 * that default to 0.
 */
package com.mellevia.tsg123.model;

/**
 * @ClassName: PersonCenterModel
 * @Description: 个人中心数据
 */
public class PersonCenterModel {
	// 买书数目
	int buyingNum;
	// 卖书数目
	int sellingNum;

	public int getBuyingNum() {
		return buyingNum;
	}

	public void setBuyingNum(int buyingNum) {
		this.buyingNum = buyingNum;
	}

	public int getSellingNum() {
		return sellingNum;
	}

	public void setSellingNum(int sellingNum) {
		this.sellingNum = sellingNum;
	}

}
