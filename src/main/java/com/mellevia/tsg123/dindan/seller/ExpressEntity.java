/*
 * Immutable pair set once in the constructor. ExpressAdapter shows only express_name, while
 * express_code is left for whoever reads the chosen entry.
 */
package com.mellevia.tsg123.dindan.seller;

/**
 * One courier: code and name.
 */
public class ExpressEntity {
	private String express_code;
	private String express_name;

	public ExpressEntity(String express_code, String express_name) {
		this.express_code = express_code;
		this.express_name = express_name;
	}

	public String getExpress_code() {
		return express_code;
	}

	public String getExpress_name() {
		return express_name;
	}
}
