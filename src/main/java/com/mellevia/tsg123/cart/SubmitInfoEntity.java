package com.mellevia.tsg123.cart;

import java.util.ArrayList;
import java.util.List;

/**
 * One seller's part of an order submission: delivery way, buyer message, goods and seller id.
 */
public class SubmitInfoEntity {
	
	/**
	 * Only the no-arg constructor keeps this "" default. The four-argument constructor replaces it
	 * with the value passed, including null.
	 */
	private String way = "";// 配送方式
	private String buyer_message;// 买家留言
	private List<Goods> goods;// 商品信息
	private String seller_id;// 卖家id

	public SubmitInfoEntity(){}
	
	/**
	 * @param way
	 * @param buyer_message
	 * @param goods
	 * @param seller_id
	 */
	public SubmitInfoEntity(String way, String buyer_message, List<Goods> goods,
			String seller_id) {
		super();
		this.setWay(way);
		this.setBuyer_message(buyer_message);
		this.setGoods(goods);
		this.setSeller_id(seller_id);
	}

	/**
	 * @return the goods
	 */
	public List<Goods> getGoods() {
		// Never returns null: a missing list is replaced with an empty one that callers can add
		// to, even after setGoods(null).
		if(goods == null){
			goods = new ArrayList<Goods>();
		}
		return goods;
	}

	/**
	 * @param goods the goods to set
	 */
	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}

	/**
	 * @return the way
	 */
	public String getWay() {
		return way;
	}

	/**
	 * @param way the way to set
	 */
	public void setWay(String way) {
		this.way = way;
	}

	/**
	 * @return the buyer_message
	 */
	public String getBuyer_message() {
		return buyer_message;
	}

	/**
	 * @param buyer_message the buyer_message to set
	 */
	public void setBuyer_message(String buyer_message) {
		this.buyer_message = buyer_message;
	}

	/**
	 * @return the seller_id
	 */
	public String getSeller_id() {
		return seller_id;
	}

	/**
	 * @param seller_id the seller_id to set
	 */
	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

}
