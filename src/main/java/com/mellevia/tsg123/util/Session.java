/*
 * Static process-wide state, starting empty: cart item groups, temporary book entries, and the
 * login username and password.
 */
package com.mellevia.tsg123.util;

import com.mellevia.tsg123.cart.CartEntity;
import com.mellevia.tsg123.model.TempBookEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * session管理
 */
public class Session {	
	public static List<List<CartEntity>> list_list_ce=new ArrayList<List<CartEntity>>();
	public static List<TempBookEntity> list_tbe=new ArrayList<TempBookEntity>();
	public static String username="";
	public static String password="";
}
