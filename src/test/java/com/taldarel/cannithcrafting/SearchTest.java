/*
 * Robolectric tests of the searching tab, on the bundled data: the form's spinners and the extras
 * it sends, the results list and its rows, the shard detail screen, and Database.searchShards. The
 * results and detail screens are built from hand-made intents that carry the same extra names the
 * form sends. The list helpers come from CraftingTest.
 */
package com.taldarel.cannithcrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Searching tab: its form, the results and the shard detail, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Reads every spinner entry through its adapter, so no selection is needed.
	 */
	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add(spinner.getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFormSendsItsFiveFiltersToTheResults() {
		SearchingActivity form = Robolectric.buildActivity(SearchingActivity.class).setup().get();
		Spinner shardType = (Spinner) form.findViewById(R.id.shardType);
		Spinner itemType = (Spinner) form.findViewById(R.id.itemType);
		assertEquals(List.of("All", "Prefix", "Suffix", "Plus", "Potential"), items(shardType));
		assertEquals(List.of("All", "Ammunition", "Armor", "Belt", "Boots", "Goggles", "Helmet", "Necklace", "Ring", "Shield", "Weapon"),
				items(itemType));

		((EditText) form.findViewById(R.id.searchFilterText)).setText("frost");
		((CheckBox) form.findViewById(R.id.searchFilterCaster)).setChecked(true);
		// Position 2 of the shard types is Suffix and position 10 of the item types is Weapon, as
		// the extras below show.
		shardType.setSelection(2);
		itemType.setSelection(10);
		form.findViewById(R.id.btnSearch).performClick();

		Intent search = shadowOf(form).getNextStartedActivity();
		assertEquals(SearchResults.class.getName(), search.getComponent().getClassName());
		assertEquals(true, search.getBooleanExtra("filterCaster", false));
		// The true default shows that the unticked skills box sends false explicitly rather than
		// omitting the extra.
		assertEquals(false, search.getBooleanExtra("filterSkills", true));
		assertEquals("Weapon", search.getStringExtra("itemType"));
		assertEquals("Suffix", search.getStringExtra("shardType"));
		assertEquals("frost", search.getStringExtra("filter"));
	}

	@Test
	public void resultsListTheMatchingShardsByLevelAndOpenTheTappedOne() {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResults.class)
				.putExtra("filterCaster", false).putExtra("filterSkills", false)
				.putExtra("itemType", "All").putExtra("shardType", "Suffix").putExtra("filter", "");
		SearchResults results = Robolectric.buildActivity(SearchResults.class, search).setup().get();
		ListView list = (ListView) results.findViewById(R.id.lstSrchResults);
		// Four suffix shards come first, with the None row last.
		assertEquals(List.of("Shard of Frost", "Shard of the Bowyer", "Flexible Shard of Deflection", "Flexible Shard of Wisdom", "None"),
				CraftingTest.names(list));

		View row = list.getAdapter().getView(0, null, list);
		// Row 0 shows the name, potential, type, bound level and unbound level in separate views.
		assertEquals(List.of("Shard of Frost", "2", "Suffix", "60", "75"), List.of(text(row, R.id.srShardName),
				text(row, R.id.srPotential), text(row, R.id.srShardType), text(row, R.id.srBoundLevel), text(row, R.id.srUnboundLevel)));
		// Row 4, None, reuses row 0's view and hides every child instead of showing blank text.
		ViewGroup placeholder = (ViewGroup) list.getAdapter().getView(4, row, list);
		for (int i = 0; i < placeholder.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, placeholder.getChildAt(i).getVisibility());
		}
		// A hidden view passed back for a real row must be made visible again, or recycled rows
		// would stay blank.
		row = list.getAdapter().getView(1, placeholder, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.srShardName).getVisibility());
		assertEquals("Shard of the Bowyer", text(row, R.id.srShardName));

		// Tapping None starts nothing, while tapping Frost opens its detail with shard id 8.
		CraftingTest.tap(list, 4);
		assertNull(shadowOf(results).getNextStartedActivity());
		CraftingTest.tap(list, 0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(ShowDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(8, detail.getIntExtra("shardID", 0));
	}

	/**
	 * Builds the detail screen for one shard id, passed under the same extra name the results list
	 * uses.
	 */
	private static Activity detail(int shardID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDetail.class).putExtra("shardID", shardID);
		return Robolectric.buildActivity(ShowDetail.class, intent).setup().get();
	}

	@Test
	public void detailShowsTheShardItsIngredientsAndTheItemsItFits() {
		View shard = detail(3).getWindow().getDecorView();
		assertEquals(List.of("Flexible Shard of Strength", "3", "Prefix", "Arcane", "152", "999", "Arcane", "Adds 4 to the Strength score."),
				List.of(text(shard, R.id.sdShardName), text(shard, R.id.sdPotential), text(shard, R.id.sdShardType),
						text(shard, R.id.sdSchool), text(shard, R.id.sdBoundLevel), text(shard, R.id.sdUnboundLevel),
						text(shard, R.id.sdEssenceType), text(shard, R.id.sdEffectDescription)));
		// Bound ingredients are joined with newlines. Shard 3 shows an unbound level of 999
		// together with Cannot make.
		assertEquals("10 Greater\n20 Lesser\n2 Flawless Siberys Dragonshard\n1 Blood of Dragons", text(shard, R.id.sdBoundIngredients));
		assertEquals("Cannot make", text(shard, R.id.sdUnboundIngredients));
		assertEquals("Armor\nBelt\nNecklace\nRing\nWeapon", text(shard, R.id.sdAllowedItems));

		shard = detail(2).getWindow().getDecorView();
		// Shard 2, unlike shard 3, has an unbound recipe.
		assertEquals("8 Greater\n15 Lesser\n5 Siberys Dragonshard\n2 Small Planar Crystal", text(shard, R.id.sdUnboundIngredients));
	}

	private static List<String> search(boolean caster, boolean skills, String itemType, String shardType, String text) {
		return CraftingTest.shardNames(new Database(RuntimeEnvironment.getApplication()).searchShards(caster, skills, itemType, shardType, text));
	}

	@Test
	public void searchMatchesNameOrEffectAndLeavesOutCasterAndSkillShardsUnlessTicked() {
		// With no filters there are 18 rows, and None comes last in every result in this test.
		List<String> everything = search(false, false, "All", "All", "");
		assertEquals(18, everything.size());
		assertEquals("Shard of Enhancement +1", everything.get(0));
		assertEquals("None", everything.get(17));
		// Matching ignores case, since "flame" finds Flame Guard. It also looks at a field other
		// than the shown name, since "Seeker" finds the Bowyer shard.
		assertEquals(List.of("Shard of Flame Guard", "None"), search(false, false, "All", "All", "flame"));
		assertEquals(List.of("Shard of the Bowyer", "None"), search(false, false, "All", "All", "Seeker"));
		// Potency appears only when the first flag is set, and Jump stays out when only the first
		// flag is set.
		assertEquals(List.of("None"), search(false, true, "All", "All", "Potency"));
		assertEquals(List.of("Shard of Potency", "None"), search(true, false, "All", "All", "Potency"));
		assertEquals(List.of("None"), search(true, false, "All", "All", "Jump"));
		// Item type Boots keeps the Resistance and Leaping shards; adding Prefix as the shard type
		// keeps only Leaping.
		assertEquals(List.of("Shard of Resistance +1", "Shard of Leaping", "None"), search(false, true, "Boots", "All", ""));
		assertEquals(List.of("Shard of Leaping", "None"), search(false, true, "Boots", "Prefix", ""));
		// An apostrophe in the search text returns just the None row rather than failing.
		assertEquals(List.of("None"), search(true, true, "All", "All", "Shard's"));
		// With every shard allowed and no filter at all, the query has no condition.
		assertEquals(22, search(true, true, "All", "All", null).size());
	}
}
