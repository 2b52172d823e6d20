/*
 * Contract for enums that expose an integer code and a display text; ReturnCodeEnum implements it.
 */
package com.valriria.gateway.enums;

public interface IBaseEnum {
	
	public Integer getValue();
	
	public String getDisplay();
	
}
