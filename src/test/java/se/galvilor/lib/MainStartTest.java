package se.galvilor.lib;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvilor.lib.activities.Main;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	@Test
	public void startsMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertNotNull(main.findViewById(R.id.favouritesTable));
	}
}
