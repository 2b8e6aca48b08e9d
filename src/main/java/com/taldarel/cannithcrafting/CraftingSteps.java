/*
 * Builds the crafting-steps screen for one chosen item: the suffix, prefix and plus indices arrive
 * as intent extras, the player's per-school crafting levels come from shared preferences, and the
 * application object picks between a bound and an unbound calculation. Each calculation asks
 * Database for the shards of the selection, sums their potential, asks for extra shards matching
 * that total, and tallies per-school maximum shard levels and per-ingredient counts in hashtables.
 * It then refills three tables on the layout: difficulty rows coloured by success chance, the
 * shard list, and sorted ingredient rows with icons. An ad banner is pinned to the bottom of the
 * layout and released in onDestroy.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class CraftingSteps extends Activity {
	public static final String PREFS_NAME = "CannithPrefs";
	/**
	 * Crafting levels per school, filled by loadSettings before either load method runs; anyLevel
	 * is used for every school other than arcane, divine and elemental.
	 */
	private int arcLevel;
	private int divLevel;
	private int eleLevel;
	private int anyLevel;
	/**
	 * Selection indices passed to Database.getShards; Bundle.getInt gives 0 when an extra is
	 * missing.
	 */
	private int suffix = 0;
	private int prefix = 0;
	private int plus = 0;
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires feature requests before setContentView; the custom title layout can
		// only be applied afterwards and only if the request was granted.
		Boolean canSetTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_crafting_steps);
		if (canSetTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_titlebar);
		}
		suffix = getIntent().getExtras().getInt("suffix");
		prefix = getIntent().getExtras().getInt("prefix");
		plus = getIntent().getExtras().getInt("plus");

		// Must run before the load methods, since the success chance in the difficulty table is
		// computed from these levels.
		loadSettings();

		// The bound and unbound paths fill the same views, so exactly one of them runs.
		if (((CannithApplication) getApplication()).unbound)
			loadUnboundCraftingInfo();
		else
			loadBoundCraftingInfo();

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Look up the layout that hosts the ad banner
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainStepsLayout);

		// Add the adView to it
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the banner under the rest of the relative layout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(adView, lp);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);

	}

	// The ad view lives only as long as this screen.
	@Override
	public void onDestroy() {
		// Releases the banner before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}

	protected void loadSettings() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A school with no saved level counts as 150, so fresh installs show full success for
		// shards up to level 150.
		arcLevel = settings.getInt("arcLevel", 150);
		divLevel = settings.getInt("divLevel", 150);
		eleLevel = settings.getInt("eleLevel", 150);
		anyLevel = settings.getInt("anyLevel", 150);
	}

	/**
	 * Gathers bound-crafting data and fills the difficulty, potential, summary and detail views;
	 * the selected shards feed the potential total, which in turn picks the extra potential
	 * shards.
	 */
	protected void loadBoundCraftingInfo() {
		Database DB = new Database(this);

		List<ShardDetail> craftingShards = DB.getShards(suffix, prefix, plus);
		Hashtable<String, Integer> boundShardLevels = new Hashtable<String, Integer>();
		Hashtable<String, Integer> boundIngredients = new Hashtable<String, Integer>();
		List<String> boundShards = new ArrayList<String>();

		// Sum of Potential over the selected shards only; it selects the potential shards and is
		// later raised by slot bonuses for display.
		int totalPotential = 0;

		for (ShardDetail curShard : craftingShards) {
			boundShards.add(curShard.ShardName);

			totalPotential += curShard.Potential;

			// Keeps the highest BoundLevel seen per school, so one row per school reports its
			// hardest shard.
			if (!boundShardLevels.containsKey(curShard.School)
					|| boundShardLevels.get(curShard.School)
							.intValue() < curShard.BoundLevel) {
				boundShardLevels.put(curShard.School, curShard.BoundLevel);
			}

			// Greater and Lesser keys are created together, so the later get for either essence
			// never returns null even if only one amount is positive.
			if (!boundIngredients.containsKey("Greater " + curShard.EssenceType
					+ " Essence")) {
				boundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", 0);
				boundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", 0);
			}

			// Seeded with 0 so the addition below has a value to unbox.
			if (!boundIngredients.containsKey(curShard.DragonshardType)) {
				boundIngredients.put(curShard.DragonshardType, 0);
			}

			// An empty name means the shard has no such ingredient, and no key is made for it.
			if (curShard.OtherIngredient.length() > 0
					&& !boundIngredients.containsKey(curShard.OtherIngredient)) {
				boundIngredients.put(curShard.OtherIngredient, 0);
			}

			if (curShard.SpecialIngredient.length() > 0
					&& !boundIngredients
							.containsKey(curShard.SpecialIngredient)) {
				boundIngredients.put(curShard.SpecialIngredient, 0);
			}

			// Only positive essence and dragonshard amounts are added; Other and Special amounts
			// are added whenever the ingredient is named.
			Integer tmpVal = 0;
			if (curShard.BoundGreater > 0) {
				tmpVal = boundIngredients.get("Greater " + curShard.EssenceType
						+ " Essence");
				boundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.BoundGreater);
			}

			if (curShard.BoundLesser > 0) {
				tmpVal = boundIngredients.get("Lesser " + curShard.EssenceType
						+ " Essence");
				boundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.BoundLesser);
			}

			if (curShard.BoundDragonShards > 0) {
				tmpVal = boundIngredients.get(curShard.DragonshardType);
				boundIngredients.put(curShard.DragonshardType, tmpVal
						+ curShard.BoundDragonShards);
			}

			if (curShard.OtherIngredient.length() > 0) {
				tmpVal = boundIngredients.get(curShard.OtherIngredient);
				boundIngredients.put(curShard.OtherIngredient, tmpVal
						+ curShard.BoundOther);
			}

			if (curShard.SpecialIngredient.length() > 0) {
				tmpVal = boundIngredients.get(curShard.SpecialIngredient);
				boundIngredients.put(curShard.SpecialIngredient, tmpVal
						+ curShard.BoundSpecial);
			}
		}

		// Potential shards add their names, levels and essences; their dragonshard, other and
		// special ingredients are not tallied.
		List<ShardDetail> potentialShards = DB
				.getPotentialShards(totalPotential);
		for (ShardDetail curShard : potentialShards) {
			boundShards.add(curShard.ShardName);

			if (!boundShardLevels.containsKey(curShard.School)
					|| boundShardLevels.get(curShard.School)
							.intValue() < curShard.BoundLevel) {
				boundShardLevels.put(curShard.School, curShard.BoundLevel);
			}

			if (!boundIngredients.containsKey("Greater " + curShard.EssenceType
					+ " Essence")) {
				boundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", 0);
				boundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", 0);
			}

			Integer tmpVal = 0;
			if (curShard.BoundGreater > 0) {
				tmpVal = boundIngredients.get("Greater " + curShard.EssenceType
						+ " Essence");
				boundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.BoundGreater);
			}

			if (curShard.BoundLesser > 0) {
				tmpVal = boundIngredients.get("Lesser " + curShard.EssenceType
						+ " Essence");
				boundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.BoundLesser);
			}
		}

		/* Craft Difficulty */
		TableLayout curTable = (TableLayout) findViewById(R.id.tblShardLevels);
		// Cleared first so rows from an earlier fill do not stack up.
		curTable.removeAllViews();

		// Hashtable iteration order is unspecified, so school rows may appear in any order.
		for (String curKey : boundShardLevels.keySet()) {
			TableRow curRow = new TableRow(this);
			TextView curText = new TextView(this);
			curText.setText("Highest " + curKey + " shard is level "
					+ boundShardLevels.get(curKey));

			// Positive when the player's level exceeds the shard level, negative when short.
			int levelDiff = 0;
			if (curKey.equalsIgnoreCase("arcane"))
				levelDiff = arcLevel - boundShardLevels.get(curKey);
			else if (curKey.equalsIgnoreCase("divine"))
				levelDiff = divLevel - boundShardLevels.get(curKey);
			else if (curKey.equalsIgnoreCase("elemental"))
				levelDiff = eleLevel - boundShardLevels.get(curKey);
			else
				levelDiff = anyLevel - boundShardLevels.get(curKey);

			// Each level short costs 5 percent and surplus levels give no bonus: level 140 against
			// a level 150 shard gives -10, so 100 - 50 = 50.
			int craftChance = 100 - (Math.min(0, levelDiff) * -1 * 5);

			// Clamps at 0 once the player is 20 or more levels short.
			craftChance = Math.max(0, craftChance);

			// 100 is green, 90 or 95 (one or two levels short) yellow, 75 to 85 orange, lower red.
			if (craftChance == 100)
				curText.setTextColor(Color.GREEN);
			else if (craftChance >= 90)
				curText.setTextColor(Color.YELLOW);
			else if (craftChance >= 75)
				curText.setTextColor(Color.parseColor("#FF9900"));
			else
				curText.setTextColor(Color.RED);

			curRow.addView(curText);
			curTable.addView(curRow);
		}

		TextView txtTotalPotential = (TextView) findViewById(R.id.txtTotalPotential);

		// Slot bonuses are added after getPotentialShards ran, so they change the displayed total
		// and minimum level but not which potential shards were listed.
		if (((CannithApplication) getApplication()).colorlessSlot)
			totalPotential += 1;
		if (((CannithApplication) getApplication()).redSlot)
			totalPotential += 2;
		if (((CannithApplication) getApplication()).yellowSlot)
			totalPotential += 2;
		if (((CannithApplication) getApplication()).blueSlot)
			totalPotential += 2;
		if (((CannithApplication) getApplication()).greenSlot)
			totalPotential += 3;

		// Minimum level is twice the potential minus one, two lower when masterful, capped at 20:
		// potential 6 shows 11 or 9, potential 11 shows 20.
		if (((CannithApplication) getApplication()).masterful)
			txtTotalPotential.setText(totalPotential + " (Min level "
					+ Math.min((totalPotential * 2) - 1 - 2, 20) + ")");
		else
			txtTotalPotential.setText(totalPotential + " (Min level "
					+ Math.min((totalPotential * 2) - 1, 20) + ")");

		/* Craft Summary */
		curTable = (TableLayout) findViewById(R.id.tblCraftSummary);
		curTable.removeAllViews();

		// Selected shards come first, then potential shards, in the order Database returned them.
		for (String curKey : boundShards) {
			TableRow curRow = new TableRow(this);
			TextView curText = new TextView(this);
			curText.setText(curKey);
			curText.setTextColor(Color.WHITE);

			curRow.addView(curText);
			curTable.addView(curRow);
		}

		/* Craft Detail */
		curTable = (TableLayout) findViewById(R.id.tblCraftDetail);
		curTable.removeAllViews();

		/* Set Pixel Image dimensions */
		float scale = getResources().getDisplayMetrics().density;
		int imgW, imgH;
		// Converts 32 dp to pixels with rounding: at density 1.5, 48.5 truncates to 48.
		imgW = (int) (32 * scale + 0.5f);
		imgH = (int) (32 * scale + 0.5f);
		// One LayoutParams object is shared by every icon in the detail table.
		LayoutParams cParams = new LayoutParams(imgW, imgH);

		List<String> ingredientKeys = new ArrayList<String>();
		for (String curKey : boundIngredients.keySet()) {
			ingredientKeys.add(curKey);
		}
		// Sorted alphabetically so the ingredient list has a stable order, unlike the hashtable.
		Collections.sort(ingredientKeys);

		for (String curKey : ingredientKeys) {
			// Ingredients that were seeded with 0 but never increased get no row.
			if (boundIngredients.get(curKey).intValue() > 0) {
				TableRow curRow = new TableRow(this);

				LinearLayout curLinear = new LinearLayout(this);
				curLinear.setOrientation(LinearLayout.HORIZONTAL);
				curLinear.setGravity(Gravity.CENTER_VERTICAL);

				ImageView curImage = new ImageView(this);
				curImage.setLayoutParams(cParams);
				int imgID = -1;
				try {
					// Turns the ingredient name into a drawable name, for example "Greater Arcane
					// Essence" into "greater_arcane_essence".
					imgID = getResources().getIdentifier(
							curKey.toLowerCase().replace(' ', '_'), "drawable",
							getPackageName());
				} catch (Exception e) {
				}

				// getIdentifier returns 0 when no drawable has that name, so such ingredients fall
				// back to the question-mark icon.
				if (imgID <= 0)
					imgID = getResources().getIdentifier("questionmark_small",
							"drawable", getPackageName());
				curImage.setImageResource(imgID);
				curLinear.addView(curImage);

				TextView curText = new TextView(this);
				// Row text is the count followed by the ingredient name.
				curText.setText(boundIngredients.get(curKey) + " " + curKey);
				curText.setTextColor(Color.WHITE);
				curText.setPadding((int) (10 * scale + 0.5f), 0, 0, 0);
				curText.setGravity(Gravity.CENTER_VERTICAL);
				curLinear.addView(curText);

				curRow.addView(curLinear);
				curTable.addView(curRow);
			}
		}
	}

	/**
	 * Same steps as loadBoundCraftingInfo but reads the Unbound level and amount fields, and adds
	 * no slot bonuses to the potential total.
	 */
	protected void loadUnboundCraftingInfo() {
		Database DB = new Database(this);

		List<ShardDetail> craftingShards = DB.getShards(suffix, prefix, plus);
		Hashtable<String, Integer> unboundShardLevels = new Hashtable<String, Integer>();
		Hashtable<String, Integer> unboundIngredients = new Hashtable<String, Integer>();
		List<String> unboundShards = new ArrayList<String>();

		int totalPotential = 0;

		for (ShardDetail curShard : craftingShards) {
			unboundShards.add(curShard.ShardName);

			totalPotential += curShard.Potential;

			// Highest UnboundLevel per school, used for the difficulty rows.
			if (!unboundShardLevels.containsKey(curShard.School)
					|| unboundShardLevels.get(curShard.School)
							.intValue() < curShard.UnboundLevel) {
				unboundShardLevels.put(curShard.School, curShard.UnboundLevel);
			}

			if (!unboundIngredients
					.containsKey("Greater " + curShard.EssenceType
							+ " Essence")) {
				unboundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", 0);
				unboundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", 0);
			}

			if (!unboundIngredients.containsKey(curShard.DragonshardType)) {
				unboundIngredients.put(curShard.DragonshardType, 0);
			}

			if (curShard.OtherIngredient.length() > 0
					&& !unboundIngredients
							.containsKey(curShard.OtherIngredient)) {
				unboundIngredients.put(curShard.OtherIngredient, 0);
			}

			if (curShard.SpecialIngredient.length() > 0
					&& !unboundIngredients.containsKey(curShard.SpecialIngredient)) {
				unboundIngredients.put(curShard.SpecialIngredient, 0);
			}

			Integer tmpVal = 0;
			if (curShard.UnboundGreater > 0) {
				tmpVal = unboundIngredients
						.get("Greater " + curShard.EssenceType + " Essence");
				unboundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.UnboundGreater);
			}

			if (curShard.UnboundLesser > 0) {
				tmpVal = unboundIngredients
						.get("Lesser " + curShard.EssenceType + " Essence");
				unboundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.UnboundLesser);
			}

			if (curShard.UnboundDragonShards > 0) {
				tmpVal = unboundIngredients.get(curShard.DragonshardType);
				unboundIngredients.put(curShard.DragonshardType, tmpVal
						+ curShard.UnboundDragonShards);
			}

			if (curShard.OtherIngredient.length() > 0) {
				tmpVal = unboundIngredients.get(curShard.OtherIngredient);
				unboundIngredients.put(curShard.OtherIngredient, tmpVal
						+ curShard.UnboundOther);
			}

			if (curShard.SpecialIngredient.length() > 0) {
				tmpVal = unboundIngredients.get(curShard.SpecialIngredient);
				unboundIngredients.put(curShard.SpecialIngredient, tmpVal
						+ curShard.UnboundSpecial);
			}
		}

		// As in the bound path, potential shards add only names, levels and essences.
		List<ShardDetail> potentialShards = DB
				.getPotentialShards(totalPotential);
		for (ShardDetail curShard : potentialShards) {
			unboundShards.add(curShard.ShardName);

			if (!unboundShardLevels.containsKey(curShard.School)
					|| unboundShardLevels.get(curShard.School)
							.intValue() < curShard.UnboundLevel) {
				unboundShardLevels.put(curShard.School, curShard.UnboundLevel);
			}

			if (!unboundIngredients
					.containsKey("Greater " + curShard.EssenceType
							+ " Essence")) {
				unboundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", 0);
				unboundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", 0);
			}

			Integer tmpVal = 0;
			if (curShard.UnboundGreater > 0) {
				tmpVal = unboundIngredients
						.get("Greater " + curShard.EssenceType + " Essence");
				unboundIngredients.put("Greater " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.UnboundGreater);
			}

			if (curShard.UnboundLesser > 0) {
				tmpVal = unboundIngredients
						.get("Lesser " + curShard.EssenceType + " Essence");
				unboundIngredients.put("Lesser " + curShard.EssenceType
						+ " Essence", tmpVal + curShard.UnboundLesser);
			}
		}

		/* Craft Difficulty */
		TableLayout curTable = (TableLayout) findViewById(R.id.tblShardLevels);
		curTable.removeAllViews();

		// One row per school, in unspecified hashtable order.
		for (String curKey : unboundShardLevels.keySet()) {
			TableRow curRow = new TableRow(this);
			TextView curText = new TextView(this);
			curText.setText("Highest " + curKey + " shard is level "
					+ unboundShardLevels.get(curKey));

			int levelDiff = 0;
			if (curKey.equalsIgnoreCase("arcane"))
				levelDiff = arcLevel - unboundShardLevels.get(curKey);
			else if (curKey.equalsIgnoreCase("divine"))
				levelDiff = divLevel - unboundShardLevels.get(curKey);
			else if (curKey.equalsIgnoreCase("elemental"))
				levelDiff = eleLevel - unboundShardLevels.get(curKey);
			else
				levelDiff = anyLevel - unboundShardLevels.get(curKey);
			
			// Same 5-percent-per-level penalty as the bound path, clamped to 0 below.
			int craftChance = 100 - (Math.min(0, levelDiff) * -1 * 5);
			
			craftChance = Math.max(0, craftChance);

			if (craftChance == 100)
				curText.setTextColor(Color.GREEN);
			else if (craftChance >= 90)
				curText.setTextColor(Color.YELLOW);
			else if (craftChance >= 75)
				curText.setTextColor(Color.parseColor("#FF9900"));
			else
				curText.setTextColor(Color.RED);
			
			curRow.addView(curText);
			curTable.addView(curRow);
		}

		TextView txtTotalPotential = (TextView) findViewById(R.id.txtTotalPotential);

		// Without slot bonuses the total here is exactly the summed Potential of the selected
		// shards.
		if (((CannithApplication) getApplication()).masterful)
			txtTotalPotential.setText(totalPotential + " (Min level "
					+ Math.min((totalPotential * 2) - 1 - 2, 20) + ")");
		else
			txtTotalPotential.setText(totalPotential + " (Min level "
					+ Math.min((totalPotential * 2) - 1, 20) + ")");

		/* Craft Summary */
		curTable = (TableLayout) findViewById(R.id.tblCraftSummary);
		curTable.removeAllViews();

		// Shard names listed in the order they were added.
		for (String curKey : unboundShards) {
			TableRow curRow = new TableRow(this);
			TextView curText = new TextView(this);
			curText.setText(curKey);
			curText.setTextColor(Color.WHITE);

			curRow.addView(curText);
			curTable.addView(curRow);
		}

		/* Craft Detail */
		curTable = (TableLayout) findViewById(R.id.tblCraftDetail);
		curTable.removeAllViews();

		/* Set Pixel Image dimensions */
		float scale = getResources().getDisplayMetrics().density;
		int imgW, imgH;
		imgW = (int) (32 * scale + 0.5f);
		imgH = (int) (32 * scale + 0.5f);
		LayoutParams cParams = new LayoutParams(imgW, imgH);

		List<String> ingredientKeys = new ArrayList<String>();
		for (String curKey : unboundIngredients.keySet()) {
			ingredientKeys.add(curKey);
		}
		Collections.sort(ingredientKeys);

		for (String curKey : ingredientKeys) {
			// Zero-count ingredients are skipped here too.
			if (unboundIngredients.get(curKey).intValue() > 0) {
				TableRow curRow = new TableRow(this);

				LinearLayout curLinear = new LinearLayout(this);
				curLinear.setOrientation(LinearLayout.HORIZONTAL);
				curLinear.setGravity(Gravity.CENTER_VERTICAL);

				ImageView curImage = new ImageView(this);
				curImage.setLayoutParams(cParams);
				int imgID = -1;
				try {
					imgID = getResources().getIdentifier(
							curKey.toLowerCase().replace(' ', '_'), "drawable",
							getPackageName());
				} catch (Exception e) {
				}
				
				// Falls back to the question-mark icon when no drawable matches the converted
				// name.
				if (imgID <= 0)
					imgID = getResources().getIdentifier("questionmark_small",
							"drawable", getPackageName());
				curImage.setImageResource(imgID);
				curLinear.addView(curImage);

				TextView curText = new TextView(this);
				curText.setText(unboundIngredients.get(curKey) + " " + curKey);
				curText.setTextColor(Color.WHITE);
				curText.setPadding((int) (10 * scale + 0.5f), 0, 0, 0);
				curText.setGravity(Gravity.CENTER_VERTICAL);
				curLinear.addView(curText);

				curRow.addView(curLinear);
				curTable.addView(curRow);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_crafting_steps, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
