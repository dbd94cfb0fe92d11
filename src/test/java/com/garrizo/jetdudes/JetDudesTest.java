package com.garrizo.jetdudes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JetDudesTest {

	@Test
	public void startShowsTheGlViewAndLoadsTheSavedRecord() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("JetDudes", Context.MODE_PRIVATE).edit()
				.putBoolean("PlayMusic", false).putInt("NumStagesNormal", 4)
				.putInt("BestScoreHard", 1234).putBoolean("StarsGoldCup", true)
				.putString("Scores1", "9,8,7,0,0,0,0,0,0,0").commit();

		ActivityController<JetDudes> controller = Robolectric.buildActivity(JetDudes.class).create();
		JetDudes game = controller.get();

		assertSame(game.jetDudesView, ((android.view.ViewGroup)game.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(false, game.LibGetPlayMusic());
		assertEquals(4, game.LibGetNumStagesNormal());
		assertEquals(1234, game.LibGetBestScoreHard());
		assertTrue(game.LibGetStarsGoldCup());
		assertEquals("9,8,7,0,0,0,0,0,0,0", game.LibGetScores1());
		assertTrue(game.LibGetPlaySound());
		controller.destroy();
	}
}
