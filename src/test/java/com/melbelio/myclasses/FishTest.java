package com.melbelio.myclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FishTest {

	/** A fish at (x, 0, z) heading +z, with no random speed or height changes and no wandering yet. */
	private static Fish fish(float x, float z) {
		Fish f = new Fish();
		f.inHight = 1000;
		f.inUpDown = false;
		f.inSpeedChange = false;
		f.timer = 1000;
		f.outPosition.set(x, 0, z);
		return f;
	}

	private static Collision swarm(Fish... fish) {
		Collision c = new Collision();
		for (Fish f : fish) c.addObject(f);
		c.detect();
		return c;
	}

	@Test
	public void neighboursSideBySideTurnApartSpeedUpAndMove() {
		Fish left = fish(0, 0), right = fish(10, 0);
		swarm(left, right);
		assertTrue(left.angleB < 0);
		assertTrue(right.angleB > 0);
		assertEquals(1.1f, left.updateSpeedTo, 0);
		assertEquals(1.1f, right.updateSpeedTo, 0);
		assertEquals(30, left.updateTimer, 0);
		// one step along the heading they had
		assertEquals(1, left.outPosition.z, 1e-5);
		assertEquals(10, right.outPosition.x, 1e-5);
	}

	@Test
	public void fishWithAnotherAheadStopsAlsoAcrossTheZeroHeading() {
		Fish back = fish(0, 0), front = fish(0, 10);
		swarm(back, front);
		assertEquals(0, back.updateSpeedTo, 0);
		assertEquals(60, back.updateTimer, 0);
		assertEquals(1.1f, front.updateSpeedTo, 0);

		// heading 350, the other fish at bearing 10
		Fish a = fish(0, 0), b = fish((float) (10 * Math.sin(Math.toRadians(10))), (float) (10 * Math.cos(Math.toRadians(10))));
		a.angleB = b.angleB = 350;
		swarm(a, b);
		assertEquals(0, a.updateSpeedTo, 0);
	}

	@Test
	public void sharkIgnoresFishWhileFishFleesAtDoubleSpeed() {
		Fish shark = fish(0, 0), prey = fish(10, 0);
		shark.inShark = true;
		swarm(shark, prey);
		assertEquals(0, shark.angleB, 0);
		assertEquals(1, shark.updateSpeedTo, 0);
		assertEquals(999, shark.timer, 0);
		assertEquals(2, prey.updateSpeedTo, 0);
		assertTrue(prey.angleB > 0);
	}

	@Test
	public void farFishHeadsHomeAndDisabledFishIsIgnored() {
		Fish far = fish(300, 0);
		far.timer = 0;
		swarm(far);
		// bearing to the centre from the predicted position (300, 1)
		assertEquals(360 + Math.toDegrees(Math.atan2(-300, -1)), far.dir, 1e-3);
		assertTrue(far.angleB < 0);

		Fish awake = fish(0, 0), asleep = fish(10, 0);
		asleep.inEnabled = false;
		swarm(awake, asleep);
		assertEquals(0, awake.angleB, 0);
		assertEquals(1, awake.updateSpeedTo, 0);
		assertEquals(10, asleep.outPosition.x, 0);
		assertEquals(0, asleep.outPosition.z, 0);
	}

	@Test
	public void fish2FarAwaySwimsInToItsDestinations() {
		Fish2 f = new Fish2();
		f.inSpeedChange = false;
		f.outPosition.set(1000, 0, 0);
		// destinations lie within 200 of the centre on each axis; 700 units straight would do
		int t = 0;
		while (Math.hypot(f.outPosition.x, f.outPosition.z) > 300 && t++ < 1500) {
			f.calc();
			f.move2();
			f.move3();
		}
		assertTrue("still " + f.outPosition, t < 1500);
	}

	@Test
	public void sharkAndCameraKeepSteeringToDestinationsNearTheCentre() {
		FishShark shark = new FishShark();
		CameraFish camera = new CameraFish();
		for (int t = 0; t < 5000; t++) {
			shark.move();
			camera.move();
			// destinations are within 400 (shark) and 300 (camera) on each axis
			assertTrue(Math.max(Math.abs(shark.outPosition.x), Math.abs(shark.outPosition.z)) < 700);
			assertTrue(Math.max(Math.abs(camera.outCameraEye.x), Math.abs(camera.outCameraEye.z)) < 600);
			// the camera looks 6 ahead of the eye
			assertEquals(6, Math.hypot(camera.outCameraCenter.x - camera.outCameraEye.x, camera.outCameraCenter.z - camera.outCameraEye.z), 1e-3);
		}
	}
}
