/*
 * Holds the current crafting choices on the application object: four shard details, the masterful
 * and unbound flags, and five slot-colour flags, so every activity shares one copy.
 */
package com.taldarel.cannithcrafting;

import android.app.Application;

public class CannithApplication extends Application {
	public ShardDetail prefix = new ShardDetail();
	public ShardDetail suffix = new ShardDetail();
	public ShardDetail plus = new ShardDetail();
	public ShardDetail type = new ShardDetail();
	public boolean masterful = false;
	public boolean unbound = false;
	public boolean colorlessSlot = false;
	public boolean redSlot = false;
	public boolean greenSlot = false;
	public boolean blueSlot = false;
	public boolean yellowSlot = false;
}
