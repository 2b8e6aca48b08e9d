/*
 * Robolectric tests of the settings tab and of the screens that read what it saves. Levels and
 * options are stored in the CannithPrefs preferences when the activity pauses. The prefix picker
 * and the crafting steps are then built to show the saved values taking effect.
 */
package com.taldarel.cannithcrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings tab, and the pickers and crafting steps that use what it saves. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The store that the settings screen fills and reads back.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CannithPrefs", 0);

	@Test
	public void settingsShowTheSavedLevelsOptionsAndUpdateDate() {
		// On fresh preferences every level field shows 150.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int level : new int[] {R.id.txtArcane, R.id.txtDivine, R.id.txtElemental}) {
			assertEquals("150", CraftingTest.text(settings, level));
		}

		prefs.edit().putInt("arcLevel", 120).putInt("divLevel", 90).putBoolean("showDescriptions", true)
				.putString("lastDBUpdate", "Jun 03, 2014").commit();
		// A newly built activity shows the stored values, and elemental, never written, keeps 150.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(List.of("120", "90", "150"),
				List.of(CraftingTest.text(settings, R.id.txtArcane), CraftingTest.text(settings, R.id.txtDivine), CraftingTest.text(settings, R.id.txtElemental)));
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_hideUncraftable)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_showDescriptions)).isChecked());
		// The stored update text appears after a fixed label.
		assertEquals("Data Last Updated: Jun 03, 2014", CraftingTest.text(settings, R.id.txtDBVersion));
	}

	@Test
	public void leavingSettingsSavesCappedLevelsThatThePickersAndStepsUse() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		((TextView) settings.findViewById(R.id.txtArcane)).setText("160");
		((TextView) settings.findViewById(R.id.txtDivine)).setText("110");
		((TextView) settings.findViewById(R.id.txtElemental)).setText("20");
		((CheckBox) settings.findViewById(R.id.cb_hideUncraftable)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.cb_showDescriptions)).setChecked(true);
		// Pausing is what saves the fields; nothing above writes them to the preferences.
		controller.pause();

		// Arcane 160 is stored as 150, divine and elemental as typed, and Any, untouched here, as
		// 150.
		assertEquals(List.of(150, 110, 20, 150), List.of(prefs.getInt("arcLevel", 0), prefs.getInt("divLevel", 0),
				prefs.getInt("eleLevel", 0), prefs.getInt("anyLevel", 0)));
		assertTrue(prefs.getBoolean("hideUncraftable", false));
		assertTrue(prefs.getBoolean("showDescriptions", false));

		SelectPrefix picker = Robolectric.buildActivity(SelectPrefix.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lstPrefixes);
		// With hideUncraftable on at these levels, Holy drops out of the prefixes. Fire Guard is
		// drawn green and Strength +4 yellow.
		assertEquals(List.of("None", "Fire Guard", "Strength +4"), CraftingTest.names(list));
		assertEquals(Color.GREEN, ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());
		assertEquals(Color.YELLOW, ((TextView) list.getAdapter().getView(2, null, list)).getCurrentTextColor());
		// Descriptions are on, so the tap opens a dialog with the effect text.
		CraftingTest.tap(list, 1);
		assertEquals("Absorbs some of the fire damage the wearer takes.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Prefix 4 alone is the Holy shard from CraftingTest. Its Divine row reads 125 against the
		// saved 110 and is drawn red.
		Intent craft = new Intent(settings, CraftingSteps.class).putExtra("prefix", 4);
		CraftingSteps steps = Robolectric.buildActivity(CraftingSteps.class, craft).setup().get();
		TextView level = (TextView) ((TableRow) ((TableLayout) steps.findViewById(R.id.tblShardLevels)).getChildAt(0)).getChildAt(0);
		assertEquals("Highest Divine shard is level 125", level.getText().toString());
		assertEquals(Color.RED, level.getCurrentTextColor());

		// An emptied level field keeps the level saved before, and the other fields are still saved.
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		((TextView) controller.get().findViewById(R.id.txtDivine)).setText("");
		((TextView) controller.get().findViewById(R.id.txtElemental)).setText("30");
		// Pausing and stopping again saves arcane at 150 and elemental at the new 30.
		controller.pause().stop();
		assertEquals(List.of(150, 110, 30), List.of(prefs.getInt("arcLevel", 0), prefs.getInt("divLevel", 0), prefs.getInt("eleLevel", 0)));
	}
}
