/*
 * Wraps one JSON server reply: the constructor parses it with Gson into a ResultModel and sets
 * IsSuccess when the status reads "Success". The getters take the result as a map and turn it, or
 * one of its entries, back into JSON text.
 */
package com.mellevia.tsg123.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class ResultUtil {
	public ResultUtil(String result){	
		Gson gson = new Gson();	
		try{
			// If the text is not valid JSON, rm stays null and IsSuccess stays false; so does an empty
			// reply, or one without a status.
			rm = gson.fromJson(result, ResultModel.class);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
			return;
		}
		if(rm!=null && "Success".equals(rm.getResultStatus())){
			this.IsSuccess=true;
		}else{
			this.IsSuccess=false;
		}
	}

	public boolean IsSuccess=false;
	ResultModel rm = null;

	public Object getResult(){		
		return rm.getResult();
	}
	@SuppressWarnings("unchecked")
	public String getEntityString(String tablename){
		String s = "";
		Gson gson = new Gson();
		try{
		// Serializes the named entry and lowercases the whole text, values as well as keys; any
		// failure, such as a result that is not a map, returns the empty string.
		s = gson.toJson(((Map<String,Object>)rm.getResult()).get(tablename)).toLowerCase();
		}catch(Exception e)
		{
			
		}
		return s;
	}
	public String getString(){
		String s="";
		Gson gson = new Gson();
		try{
			s = gson.toJson(((Map<String,Object>)rm.getResult())).toLowerCase();
		}catch(Exception e){
			
		}
		return s;
	}
	@SuppressWarnings({ "unchecked" })
	public <T> List<T> getList(Gson gson, Class<T> type)
	{	
		List<T> list = null;
		try{
		String s = gson.toJson(((Map<String,Object>)rm.getResult()).get("Table"));
		
		// The "Table" entry is lowercased before it is parsed into a list of type; any failure
		// returns null.
		list = gson.fromJson(s.toLowerCase(), TypeToken.getParameterized(List.class, type).getType());
		}
		catch(Exception e){}
		return list ;
	}
}
