/*
 * Holds one shard's crafting record with public fields. ShardRow reads its levels and school to
 * colour list rows, and ShowDetail lays the fields out on the detail screen.
 */
package com.taldarel.cannithcrafting;

public class ShardDetail {
	public int id = 0;
	
	public String School = "";
	public String ShardName = "None";
	public String ShardType = "None";
	public int BoundLevel = 0;
	/**
	 * ShowDetail treats a value of 999 or more as having no unbound recipe and shows Cannot make.
	 */
	public int UnboundLevel = 0;
	public String EssenceType = "";
	
	public int BoundGreater = 0;
	public int BoundLesser = 0;
	public int UnboundGreater = 0;
	public int UnboundLesser = 0;
	
	public String DragonshardType = "";
	public int BoundDragonShards = 0;
	public int UnboundDragonShards = 0;
	
	public String OtherIngredient = "";
	public int BoundOther = 0;
	public int UnboundOther = 0;
	
	public String SpecialIngredient = "";
	public int BoundSpecial = 0;
	public int UnboundSpecial = 0;
	
	public int Potential = 0;
	
	public String ItemExceptions = "";
	public String AllowedItems = "";
	
	public String EffectDescription = "";
}
