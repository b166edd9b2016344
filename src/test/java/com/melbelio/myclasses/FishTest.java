package com.melbelio.myclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbelio.GL20.Vec3f;

import java.lang.reflect.Field;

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
	public void theNearestOfTwoNeighboursSetsTheTurnAndBearingsAverageAcrossNorth() {
		// two neighbours on the same side, the farther one first in the list
		Fish a = fish(0, 0), far = fish(-30, 0), near = fish(-25, 0);
		swarm(a, far, near);
		Fish alone = fish(0, 0), nearOnly = fish(-25, 0);
		swarm(alone, nearOnly);
		assertTrue(alone.angleB > 0);
		assertEquals(alone.angleB, a.angleB, 1e-9);

		// neighbours behind at bearings 350 and 10 from them to the fish: the flee heading is 0
		double r = 30, s = r * Math.sin(Math.toRadians(10)), c = r * Math.cos(Math.toRadians(10));
		Fish b = fish(0, 0);
		swarm(b, fish((float) s, (float) -c), fish((float) -s, (float) -c));
		assertEquals(1.1f, b.updateSpeedTo, 0);
		assertEquals(0, b.angleB, 1e-3);
	}

	@Test
	public void fishMeetWhenTheirHeightsAreWithinReach() {
		Fish a = fish(0, 0), b = fish(1000, 0);
		swarm(a, b);
		// apart, each now swims at its own bob height
		float gap = Math.abs(a.outPosition.y - b.outPosition.y);
		a.inHight = b.inHight = gap * 0.75f + 0.01f;
		b.outPosition.set(a.outPosition.x + 10, b.outPosition.y, a.outPosition.z);
		swarm(a, b);
		assertEquals(1.1f, a.updateSpeedTo, 0);
	}

	@Test
	public void headingDifferencesBeyondAHalfTurnTurnTheShortWay() throws Exception {
		// target at -100, heading 170: the short way is +90
		Fish2 f = new Fish2();
		f.angleB = 170;
		f.calcAngleAdd(-100);
		assertTrue(f.angleB > 170);

		// the destination (the origin) lies at bearing -90, heading 170: the short way is +100
		Fish2 g = new Fish2();
		g.outPosition.set(10000, 0, 0);
		g.angleB = 170;
		g.calcAngle();
		assertTrue(g.angleB > 170);

		FishShark shark = new FishShark();
		set(shark, "angleB", 170.0);
		set(shark, "destination", false);
		((Vec3f) get(shark, "position")).set(0, 0, 0);
		((Vec3f) get(shark, "positionTo")).set(-100, 0, 0);
		shark.move();
		assertTrue(shark.outAngle > 170 + 90);
	}

	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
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
