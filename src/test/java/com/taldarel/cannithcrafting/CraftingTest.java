/*
 * Robolectric tests of the crafting tab, on the bundled data: the form, its four pickers, the
 * crafting steps screen and the Database queries behind them. Choices pass between screens through
 * fields on the CannithApplication instance, and the tests set those fields directly instead of
 * going through a picker. Preferences such as school levels and display options are written before
 * a screen is built. Helpers read list rows either as their shown text or as the ShardDetail items
 * behind them, and tap rows the way a user would; SearchTest and SettingsTest reuse them.
 */
package com.taldarel.cannithcrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Crafting tab: its form, the four pickers and the crafting steps, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class CraftingTest {
	/**
	 * Robolectric creates a fresh application for each test, so choices set here do not carry into
	 * the next test.
	 */
	private final CannithApplication app = (CannithApplication) RuntimeEnvironment.getApplication();

	/**
	 * Builds a bare ShardDetail with only an id and a name, which is all the form and pickers read
	 * from a chosen shard here.
	 */
	private ShardDetail shard(int id, String name) {
		ShardDetail shard = new ShardDetail();
		shard.id = id;
		shard.ShardName = name;
		return shard;
	}

	/** Each row's text as the list shows it. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row the adapter builds is a TextView, so this reads the rendered text,
			// including any second line with the craft chance.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void craftingFormOpensEachPickerShowsTheChoicesAndCrafts() {
		CraftingActivity form = Robolectric.buildActivity(CraftingActivity.class).setup().get();
		int[] fields = {R.id.txtItemType, R.id.txtPlusShard, R.id.txtPrefix, R.id.txtSuffix};
		Class<?>[] pickers = {SelectItemType.class, SelectPlus.class, SelectPrefix.class, SelectSuffix.class};
		for (int i = 0; i < fields.length; i++) {
			// No field takes focus, and a click starts its picker for a result, in the same order
			// as the pickers array.
			assertFalse(form.findViewById(fields[i]).isFocusable());
			form.findViewById(fields[i]).performClick();
			assertEquals(pickers[i].getName(),
					shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}

		app.type = shard(0, "Weapon");
		app.plus = shard(13, "Enhancement +2");
		app.prefix = shard(2, "Potency +30");
		// A single RESULT_OK makes the form reread all four choices from the application, not just
		// the prefix; the suffix was never chosen, so its field stays empty.
		shadowOf(form).receiveResult(new Intent(form, SelectPrefix.class), Activity.RESULT_OK, null);
		assertEquals("Weapon", text(form, R.id.txtItemType));
		assertEquals("Enhancement +2", text(form, R.id.txtPlusShard));
		assertEquals("Potency +30", text(form, R.id.txtPrefix));
		assertEquals("", text(form, R.id.txtSuffix));

		// Each box starts unticked, so one click per box sets its application flag to true.
		for (int box : new int[] {R.id.cbMasterful, R.id.cbUnbound, R.id.cbColorless, R.id.cbRed, R.id.cbYellow, R.id.cbBlue, R.id.cbGreen}) {
			form.findViewById(box).performClick();
		}
		assertTrue(app.masterful && app.unbound && app.colorlessSlot && app.redSlot && app.yellowSlot && app.blueSlot && app.greenSlot);

		// The craft intent carries the chosen ids. With no suffix picked, that extra is 0 rather
		// than the -1 default.
		form.findViewById(R.id.btnDoCraft).performClick();
		Intent craft = shadowOf(form).getNextStartedActivity();
		assertEquals(CraftingSteps.class.getName(), craft.getComponent().getClassName());
		assertEquals(2, craft.getIntExtra("prefix", -1));
		assertEquals(0, craft.getIntExtra("suffix", -1));
		assertEquals(13, craft.getIntExtra("plus", -1));

		// Reset empties every field and replaces each choice with a shard named None rather than
		// leaving it null.
		form.findViewById(R.id.btnResetCrafting).performClick();
		for (int field : fields) {
			assertEquals("", text(form, field));
		}
		for (ShardDetail choice : new ShardDetail[] {app.type, app.plus, app.prefix, app.suffix}) {
			assertEquals("None", choice.ShardName);
		}
	}

	@Test
	public void itemTypePickerListsTheTypesEveryChosenShardAllows() {
		// With prefix 2 and suffix 9 chosen, the list offers only Necklace and Ring, after a
		// leading None row.
		app.prefix = shard(2, "Potency +30");
		app.suffix = shard(9, "Deflection +4");
		SelectItemType picker = Robolectric.buildActivity(SelectItemType.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lstItemTypes);
		assertEquals(List.of("None", "Necklace", "Ring"), rows(list));

		// Row 2 is Ring; picking it stores the shard, sets RESULT_OK and finishes the picker.
		tap(list, 2);
		assertEquals("Ring", app.type.ShardName);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}

	@Test
	public void plusPickerListsThePlusShardsTheChosenShardsAllowByCraftChance() {
		// Each row shows the name, then an indented second line with the craft chance and ML
		// value. Row 5, at 75%, is drawn in the orange used for that band.
		app.prefix = shard(1, "Fire Guard");
		SelectPlus picker = Robolectric.buildActivity(SelectPlus.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lstPlusShards);
		List<String> rows = rows(list);
		assertEquals(6, rows.size());
		assertEquals("None", rows.get(0));
		assertEquals("Enhancement +1\r\n    100% craft chance ML 1", rows.get(1));
		assertEquals("Enhancement +5\r\n    75% craft chance ML 9", rows.get(5));
		assertEquals(Color.parseColor("#FF9900"), ((TextView) list.getAdapter().getView(5, null, list)).getCurrentTextColor());

		// Row 2 is Enhancement +2, id 13, which is the same id the form test sends as plus.
		tap(list, 2);
		assertEquals(13, app.plus.id);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void prefixPickerFollowsTheShardTypeTheBoxesAndTheSearchText() {
		SelectPrefix picker = Robolectric.buildActivity(SelectPrefix.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lstPrefixes);
		// The layout gives the focus to the search box.
		View focus = picker.getWindow().getDecorView().findFocus();
		assertSame(picker.findViewById(R.id.txtPrefixSearch), focus);
		RadioGroup type = (RadioGroup) picker.findViewById(R.id.preShardType);
		// The first radio button is checked on open, and with both boxes unticked the list holds
		// four shards.
		assertEquals(type.getChildAt(0).getId(), type.getCheckedRadioButtonId());
		assertEquals(List.of("None", "Fire Guard", "Holy", "Strength +4"), names(list));

		// The other two buttons each narrow the list to a subset, and None stays at the top in
		// both.
		type.check(type.getChildAt(1).getId());
		assertEquals(List.of("None", "Strength +4"), names(list));
		type.check(type.getChildAt(2).getId());
		assertEquals(List.of("None", "Fire Guard", "Holy"), names(list));

		type.check(type.getChildAt(0).getId());
		((CheckBox) picker.findViewById(R.id.preFilterCaster)).setChecked(true);
		((CheckBox) picker.findViewById(R.id.preFilterSkills)).setChecked(true);
		// Ticking the caster and skills boxes adds Jump +10, Potency +30 and Spot +10.
		assertEquals(List.of("None", "Fire Guard", "Holy", "Jump +10", "Potency +30", "Spot +10", "Strength +4"), names(list));

		((EditText) picker.findViewById(R.id.txtPrefixSearch)).setText("ight");
		// The search text applies only when the button is pressed. Holy stays although its name
		// lacks "ight", so the match looks beyond the shown name.
		picker.findViewById(R.id.btnFilterPrefix).performClick();
		assertEquals(List.of("None", "Holy", "Spot +10"), names(list));

		// Row 1 is now Holy, whose id is 4.
		tap(list, 1);
		assertEquals(4, app.prefix.id);
		assertTrue(picker.isFinishing());
	}

	/**
	 * Clicks the view built for that position, firing the list's item listener as a tap would; the
	 * position is also passed as the row id.
	 */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Reads the ShardDetail behind each row, so the names come without the chance line that rows()
	 * shows.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ShardDetail) list.getAdapter().getItem(i)).ShardName);
		}
		return names;
	}

	@Test
	public void suffixPickerWithDescriptionsStoresTheShardOnlyOnSelect() {
		// With descriptions on, tapping a row asks for confirmation before the shard is stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("CannithPrefs", 0).edit()
				.putBoolean("showDescriptions", true).commit();
		app.prefix = shard(1, "Fire Guard");
		SelectSuffix picker = Robolectric.buildActivity(SelectSuffix.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lstSuffixes);
		assertSame(picker.findViewById(R.id.txtSuffixSearch), picker.getWindow().getDecorView().findFocus());
		// With prefix 1 chosen, the suffix list holds only Deflection +4.
		assertEquals(List.of("None", "Deflection +4"), names(list));
		RadioGroup type = (RadioGroup) picker.findViewById(R.id.sufShardType);
		type.check(type.getChildAt(2).getId());
		assertEquals(List.of("None"), names(list));
		type.check(type.getChildAt(0).getId());

		tap(list, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog shows the tapped shard's effect description.
		assertEquals("Adds 4 to Armor Class.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks are delivered through the main looper, so it must run before the
		// check. Cancelling leaves the suffix as None and keeps the picker open.
		ShadowLooper.idleMainLooper();
		assertEquals("None", app.suffix.ShardName);
		assertFalse(picker.isFinishing());

		tap(list, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming stores shard 9 and finishes the picker.
		assertEquals(9, app.suffix.id);
		assertTrue(picker.isFinishing());
	}

	/**
	 * Starts the steps screen with the three ids as intent extras. 0 stands for no shard of that
	 * kind, as the form sends for an unpicked suffix.
	 */
	private CraftingSteps craft(int prefix, int suffix, int plus) {
		Intent intent = new Intent(app, CraftingSteps.class)
				.putExtra("prefix", prefix).putExtra("suffix", suffix).putExtra("plus", plus);
		return Robolectric.buildActivity(CraftingSteps.class, intent).setup().get();
	}

	/**
	 * A row's first child is either a lone TextView or a LinearLayout with an icon at index 0 and
	 * the text at index 1; both cases yield the text.
	 */
	private static List<String> tableTexts(TableLayout table) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			TextView text = row.getChildAt(0) instanceof TextView ? (TextView) row.getChildAt(0)
					: (TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(1);
			texts.add(text.getText().toString());
		}
		return texts;
	}

	@Test
	public void craftingStepsListLevelsPotentialShardsAndIngredientsBoundAndUnbound() {
		// Prefix 2, suffix 7 and plus 13, crafted bound because unbound is still false.
		CraftingSteps steps = craft(2, 7, 13);
		List<String> levels = tableTexts((TableLayout) steps.findViewById(R.id.tblShardLevels));
		assertEquals(3, levels.size());
		// The three level rows are compared as a set, so their order is not fixed here.
		assertTrue(levels.containsAll(List.of("Highest Arcane shard is level 95", "Highest Divine shard is level 100", "Highest Any shard is level 30")));
		assertEquals("8 (Min level 15)", text(steps, R.id.txtTotalPotential));
		assertEquals(List.of("Shard of Potency", "Shard of Devotion", "Shard of Enhancement +2",
				"Shard of Potential 06", "Shard of Potential 07", "Shard of Potential 08"),
				tableTexts((TableLayout) steps.findViewById(R.id.tblCraftSummary)));
		// Each ingredient is listed with its count: greater essences first, then lesser ones, then
		// the dragonshard and the crystal.
		TableLayout detail = (TableLayout) steps.findViewById(R.id.tblCraftDetail);
		assertEquals(List.of("7 Greater Arcane Essence", "6 Greater Divine Essence", "5 Greater Law Essence",
				"14 Lesser Arcane Essence", "12 Lesser Divine Essence", "9 Lesser Law Essence",
				"7 Siberys Dragonshard", "2 Small Planar Crystal"), tableTexts(detail));
		// The icon sits at index 0 of the row's LinearLayout. Its resource is found by the name
		// greater_arcane_essence.
		ImageView icon = (ImageView) ((LinearLayout) ((TableRow) detail.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(steps.getResources().getIdentifier("greater_arcane_essence", "drawable", steps.getPackageName()),
				shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Unbound raises the Any level from 30 to 45 and the greater arcane count from 7 to 11.
		app.unbound = true;
		steps = craft(2, 7, 13);
		assertTrue(tableTexts((TableLayout) steps.findViewById(R.id.tblShardLevels)).contains("Highest Any shard is level 45"));
		assertEquals("11 Greater Arcane Essence", tableTexts((TableLayout) steps.findViewById(R.id.tblCraftDetail)).get(0));
	}

	@Test
	public void minimumLevelCountsSlotsWhenBoundTakesTwoOffWhenMasterfulAndStopsAtTwenty() {
		// Colorless and green slots are on, and craft(1, 0, 0) uses only prefix 1.
		app.colorlessSlot = true;
		app.greenSlot = true;
		assertEquals("6 (Min level 11)", text(craft(1, 0, 0), R.id.txtTotalPotential));
		// Masterful lowers the minimum level by two, from 11 to 9, at the same potential of 6.
		app.masterful = true;
		assertEquals("6 (Min level 9)", text(craft(1, 0, 0), R.id.txtTotalPotential));
		app.unbound = true;
		// Unbound shows potential 2 and minimum level 1 for the same shard and slots.
		assertEquals("2 (Min level 1)", text(craft(1, 0, 0), R.id.txtTotalPotential));
		app.unbound = false;
		app.masterful = false;
		// With no slots and no masterful, shards 2, 9 and 14 total 13 potential and the minimum
		// level reads 20.
		assertEquals("13 (Min level 20)", text(craft(2, 9, 14), R.id.txtTotalPotential));
	}

	@Test
	public void craftChanceColoursFollowEachSchoolsLevelBoundAndUnbound() {
		// Only Arcane 100 and Any 120 matter for the rows below, since every shard is Arcane or
		// Any.
		RuntimeEnvironment.getApplication().getSharedPreferences("CannithPrefs", 0).edit()
				.putInt("arcLevel", 100).putInt("divLevel", 150).putInt("eleLevel", 150).putInt("anyLevel", 120).commit();
		List<ShardDetail> shards = new ArrayList<ShardDetail>();
		// Each pair is a bound and an unbound level for one Arcane shard, with bound levels from
		// 100 up to 130.
		int[][] levels = {{100, 999}, {102, 98}, {105, 100}, {106, 100}, {130, 100}};
		for (int[] level : levels) {
			ShardDetail shard = shard(1, "Arcane " + level[0]);
			shard.School = "Arcane";
			shard.BoundLevel = level[0];
			shard.UnboundLevel = level[1];
			shards.add(shard);
		}
		ShardDetail other = shard(2, "Any");
		other.School = "Any";
		other.BoundLevel = 121;
		shards.add(other);

		int orange = Color.parseColor("#FF9900");
		// Mode 0 compares bound levels, and each level above the school's costs five points. At 0
		// above the row is green 100%; 1 above (Any 121 against 120) is yellow 95%; 2 above is
		// yellow 90%; 5 above is orange 75%; 6 above is red 70%; 30 above is red and stops at 0%.
		assertColours(new ShardRow(app, shards, 0), new int[] {Color.GREEN, Color.YELLOW, orange, Color.RED, Color.RED, Color.YELLOW},
				new String[] {"100%", "90%", "75%", "70%", "0%", "95%"});
		// Mode 1 compares unbound levels against the same 100. 999 is red 0%, 98 and 100 are green
		// 100%, and the Any shard, whose unbound level is left at its default, also reads 100%.
		assertColours(new ShardRow(app, shards, 1), new int[] {Color.RED, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN},
				new String[] {"0%", "100%", "100%", "100%", "100%", "100%"});
		// Mode -1 shows the bare name in white, with no chance line.
		ShardRow noChance = new ShardRow(app, shards, -1);
		TextView row = (TextView) noChance.getView(4, null, null);
		assertEquals("Arcane 130", row.getText().toString());
		assertEquals(Color.WHITE, row.getCurrentTextColor());
		// A ShardDetail with no name reads None, also in white.
		row = (TextView) new ShardRow(app, List.of(new ShardDetail()), 0).getView(0, null, null);
		assertEquals("None", row.getText().toString());
		assertEquals(Color.WHITE, row.getCurrentTextColor());
	}

	/**
	 * The row text doubles as the failure message, so a failing assertion names its row.
	 */
	private static void assertColours(ShardRow adapter, int[] colours, String[] chances) {
		for (int i = 0; i < colours.length; i++) {
			TextView row = (TextView) adapter.getView(i, null, null);
			assertEquals(row.getText().toString(), colours[i], row.getCurrentTextColor());
			assertTrue(row.getText().toString(), row.getText().toString().contains("    " + chances[i] + " craft chance"));
		}
	}

	@Test
	public void hidingUncraftableShardsKeepsThoseWithinTenOfTheirSchoolsLevel() {
		Database db = new Database(app);
		// With default settings this query returns the same seven prefixes as the picker with both
		// boxes ticked.
		assertEquals(List.of("None", "Fire Guard", "Holy", "Jump +10", "Potency +30", "Spot +10", "Strength +4"),
				shardNames(db.getPrefixes(null, 0, 0, 0, null, true, true, false)));
		app.getSharedPreferences("CannithPrefs", 0).edit().putBoolean("hideUncraftable", true)
				.putInt("arcLevel", 142).putInt("divLevel", 120).putInt("eleLevel", 20).putInt("anyLevel", 142).commit();
		// Hiding uncraftable shards at these levels drops only Spot +10 from the prefixes.
		assertEquals(List.of("None", "Fire Guard", "Holy", "Jump +10", "Potency +30", "Strength +4"),
				shardNames(db.getPrefixes(null, 0, 0, 0, null, true, true, false)));
		// Setting the last argument to true narrows the list further, to Jump +10 and Potency +30.
		assertEquals(List.of("None", "Jump +10", "Potency +30"),
				shardNames(db.getPrefixes(null, 0, 0, 0, null, true, true, true)));
		assertEquals(List.of("None", "Deflection +4", "Devotion +30", "Seeker +2"),
				shardNames(db.getSuffixes(null, 0, 0, 0, null, true, true, false)));
		// Under the same settings, the Weapon plus shards run from +1 to +4.
		assertEquals(List.of("None", "Enhancement +1", "Enhancement +2", "Enhancement +3", "Enhancement +4"),
				shardNames(db.getPlusses("Weapon", 0, 0, false)));
	}

	/**
	 * Keeps the query's order, so a leading None row stays first.
	 */
	static List<String> shardNames(List<ShardDetail> shards) {
		List<String> names = new ArrayList<String>();
		for (ShardDetail shard : shards) {
			names.add(shard.ShardName);
		}
		return names;
	}

	@Test
	public void itemTypesAndPlusShardsAreLimitedToWhatEveryChosenShardAllows() throws Exception {
		Database db = new Database(app);
		// With no shard chosen every item type is offered; choosing plus 17 removes Armor, Shield
		// and Weapon.
		assertEquals(List.of("None", "Armor", "Belt", "Boots", "Goggles", "Helmet", "Necklace", "Ring", "Shield", "Weapon"),
				shardNames(db.getTypes(0, 0, 0)));
		assertEquals(List.of("None", "Belt", "Boots", "Goggles", "Helmet", "Necklace", "Ring"), shardNames(db.getTypes(0, 0, 17)));
		// Adding prefix 2 and suffix 9 narrows the types to Necklace and Ring, matching the item
		// type picker.
		assertEquals(List.of("None", "Necklace", "Ring"), shardNames(db.getTypes(2, 9, 17)));
		assertEquals(List.of("None", "Resistance +1"), shardNames(db.getPlusses(null, 9, 2, false)));
		assertEquals(List.of("None", "Enhancement +1", "Enhancement +2", "Enhancement +3", "Enhancement +4", "Enhancement +5"),
				shardNames(db.getPlusses(null, 8, 0, false)));
		// A type that is not first in the plus shard's list ("Weapon, Armor, Shield") still brings in its shards.
		db.updateShards(new JSONArray("[{\"_id\": 40, \"EffectName\": \"Bashing\", \"ShardType\": \"Prefix\", \"AllowedItems\": \"Shield\"},"
				+ "{\"_id\": 41, \"EffectName\": \"Of Walls\", \"ShardType\": \"Suffix\", \"AllowedItems\": \"Shield\"}]"));
		// Both rows added by updateShards must now show up when plus 12 is passed.
		assertTrue(shardNames(db.getPrefixes(null, 0, 0, 12, null, true, true, false)).contains("Bashing"));
		assertTrue(shardNames(db.getSuffixes(null, 0, 0, 12, null, true, true, false)).contains("Of Walls"));
	}
}
