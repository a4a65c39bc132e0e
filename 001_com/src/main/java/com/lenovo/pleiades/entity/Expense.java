package com.lenovo.pleiades.entity;

import java.io.Serializable;

/**
 * Price of paid content. An item that has one is paid; price and subprice are in yuan.
 */
public class Expense implements Serializable {

	private static final long serialVersionUID = 1L;

	private String duration;
	private double price;
	private double subprice;

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSubprice(double subprice) {
		this.subprice = subprice;
	}
}
