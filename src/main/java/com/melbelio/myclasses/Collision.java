/*
 * Runs one simulation step over a shared list of fish in three passes. The first pass lets each
 * enabled fish pick a wander direction, ease its height and speed, and compute a proposed position
 * in positionTest. The second pass compares enabled pairs by those proposed positions. It steers
 * fish away from neighbours, slows or speeds them depending on what lies ahead, and points fish
 * beyond 200 from the origin back toward it. The last pass commits each step with move3, so every
 * test in a step sees the same proposed positions.
 */
package com.melbelio.myclasses;

import com.melbelio.GL20.Vec3f;

import java.util.Random;
import java.util.Vector;

public class Collision {


	private Random rnd = new Random();

	/**
	 * Every element must be a Fish: the first two passes skip others, but the final pass casts
	 * without checking.
	 */
	private Vector<Object> obj = new Vector<Object>();

	private double angle1, angle2, tmp, tmp2;
	private float lengthTotal, lengthLowestA, lengthLowestB, length, hightA, hightB;
	private Vec3f pos1 = new Vec3f(0f, 0f, 0f);
	private Vec3f pos2 = new Vec3f(0f, 0f, 0f);
	private Vec3f pos1A = new Vec3f(0f, 0f, 0f);
	private Vec3f pos2A = new Vec3f(0f, 0f, 0f);
	private float xLength;
	private float zLength;
	private Object objA;
	private Object objB;
	private double angleB, lowAngle, highAngle;
	private double tmpA, tmpB;
	private boolean shark = false;
	private boolean shark2 = false;
	private boolean shark3 = false;

	private float cntCollisions = 0;

	private boolean outOfBounds = false;
	private boolean inFrontOf = false;

	public void addObject(Object obj) {
		this.obj.add(obj);
	}
	public void clearObjectList() {
		this.obj.clear();
	}

	public void detect() {
		// SET NEW DIRECTION //
		for (int c = 0; c < obj.size(); c++) {
			objA = obj.get(c);
			if (objA instanceof Fish) {
				if (((Fish)objA).inEnabled) {
					((Fish)objA).calcDirection();
					((Fish)objA).calcUpDown();
					((Fish)objA).calcSpeedChange();
					((Fish)objA).move2();
				}
			}
		}



		for (int c = 0; c < obj.size(); c++) {
			tmp	= 0;
			cntCollisions = 0;
			lengthLowestA = 100000;
			lengthLowestB = 100000;
			inFrontOf = false;
			shark3 = false;
			objA = obj.get(c);
			if (objA instanceof Fish) {
				if (((Fish)objA).inEnabled) {
					pos1 		= ((Fish)objA).positionTest;
					angleB 		= ((Fish)objA).angleB;
					hightA 		= ((Fish)objA).inHight;
					shark 		= ((Fish)objA).inShark;
					for (int i = 0; i < obj.size(); i++) {
						if (c != i) {
							objB = obj.get(i);
							if (objB instanceof Fish) {
								if (((Fish)objB).inEnabled) {
									pos2 		= ((Fish)objB).positionTest;
									hightB 		= ((Fish)objB).inHight;
									shark2 		= ((Fish)objB).inShark;
									// shark3 is set for any other enabled shark, before and
									// regardless of the distance test.
									if (shark2) shark3 = true;
		
									// A shark reacts only to other sharks; an ordinary fish reacts
									// to every enabled fish.
									if (!shark  ||  shark2) {
										pos1A.x = pos1.x;
										pos1A.y = 0;
										pos1A.z = pos1.z;
										pos2A.x = pos2.x;
										pos2A.y = 0;
										pos2A.z = pos2.z;
										length	= Math.abs(Vec3f.distance(pos1A, pos2A));
		
										if (objA instanceof Fish) { lengthTotal 	= ((Fish)objA).inRadiusDet + ((Fish)objB).inRadiusDet; }
		
										// Fish collide when the horizontal distance is within the
										// sum of both inRadiusDet values and the height gap is
										// under the sum of both inHight values; with the defaults
										// that is 80 across and 60 up.
										if (Math.abs(length) <= lengthTotal  &&  Math.abs(Math.abs(pos1.y - pos2.y)) < hightA + hightB) {
											cntCollisions++;
		
											// Bearing from the other fish toward this one, in 0 to
											// 360. The sum is averaged into a flee heading; each
											// bearing is first taken within 180 of the mean so far,
											// so 350 and 10 average to 0, not 180.
											xLength = ( pos1.x - pos2.x );
											zLength = ( pos1.z - pos2.z );
											angle1 = ( Math.atan2(xLength, zLength) * (180/Math.PI) );
											if (angle1 < 0) { angle1 += 360; }
											if (cntCollisions > 1) { angle1 -= Math.round((angle1 - tmp / (cntCollisions - 1)) / 360) * 360; }
											tmp += angle1;
		
											// Tracks the nearest neighbour's gap beyond this
											// fish's inRadius, clamped at 0, and that pair's
											// detection sum; their ratio later becomes angleSpeed,
											// so a gap of 0 gives the sharpest turn.
											if (length - ((Fish)objA).inRadius < lengthLowestA) {
												lengthLowestA = length - ((Fish)objA).inRadius;
												lengthLowestB = lengthTotal;
												if (lengthLowestA < 0) lengthLowestA = 0;
											}
		
												// IS THE OTHER FISH WITHIN 45 DEGREES IN FRONT //
												xLength = ( pos2.x - pos1.x );
												zLength = ( pos2.z - pos1.z );
												angle2 = ( Math.atan2(xLength, zLength) * (180/Math.PI) );
												if (angle2 < 0) { angle2 += 360; }
												lowAngle = -45;
												highAngle = 45;
												// angleB may be negative, so it is moved into 0 to
												// 360, and if the two angles differ by more than 180
												// the larger drops by 360. Heading 350 with bearing
												// 10 becomes -10 and 10, the window is -55 to 35,
												// and the fish ahead is found.
												tmpA = angleB;
												tmpB = angle2;
												if (tmpA < 0) { tmpA += 360; }
												if (Math.abs(tmpA - tmpB) > 180) {
													if (tmpA >= tmpB) {
														tmpA = -(360-tmpA);
													} else {
														tmpB = -(360-tmpB);
													}
												}
												lowAngle += tmpA;
												highAngle += tmpA;
												if (lowAngle < tmpB  &&  highAngle > tmpB) {
													inFrontOf = true;
												}
										}
									}
								}
							}
						}
					}
					pos1A.x = pos1.x;
					pos1A.y = 0;
					pos1A.z = pos1.z;
					pos2A.x = 0;
					pos2A.y = 0;
					pos2A.z = 0;
					length	= Math.abs(Vec3f.distance(pos1A, pos2A));
					// Beyond 200 from the origin on the ground plane, dir is replaced with the
					// bearing back to the origin; the fish steers toward it only once timer runs
					// out.
					if (length > 200) {
						xLength = ( pos2A.x - pos1A.x );
						zLength = ( pos2A.z - pos1A.z );
						angle1 = ( Math.atan2(xLength, zLength) * (180/Math.PI) );
						if (angle1 < 0) { angle1 += 360; }
						((Fish)obj.get(c)).dir = (float) angle1;
						outOfBounds = true;
					} else {
						outOfBounds = false;
					}
					// An ordinary fish with contacts surges (2 if any shark is enabled, else 1.1)
					// unless a fish is ahead, in which case it stops. updateTimer holds that
					// target for 30 or 60 calls before a random speed is drawn again.
					if (cntCollisions > 0  &&  shark == false) {
						if (!inFrontOf) {
							if (shark3) {
								((Fish)obj.get(c)).updateSpeedTo	= 2f;
							} else {
								((Fish)obj.get(c)).updateSpeedTo	= 1.1f;								
							}
							((Fish)obj.get(c)).updateTimer		= 30;
						} else {
							((Fish)obj.get(c)).updateSpeedTo	= 0;
							((Fish)obj.get(c)).updateTimer		= 60;
						}
						// The flee bearing is averaged and passed with the distance ratio.
						// Resetting timer pauses steering toward dir until 60 calls after the last
						// contact.
						tmp /= cntCollisions;
						tmp2 = lengthLowestA / lengthLowestB;
						
						((Fish)obj.get(c)).calcAngleAdd((float) tmp, (float) tmp2);
						((Fish)obj.get(c)).timer = 60;
					}
					tmp = 0;

					((Fish)obj.get(c)).timer -= 1;
		
					// Sharks' timers are never reset by contacts, so sharks steer toward dir on
					// every call. Their larger angleSpeed makes them turn more slowly.
					if (((Fish)obj.get(c)).timer < 0) {
						if (shark == true) {
							((Fish)obj.get(c)).calcAngleAdd(((Fish)obj.get(c)).dir, 0.8f);
							
						 } else {
							((Fish)obj.get(c)).calcAngleAdd(((Fish)obj.get(c)).dir, 0.6f);
						}
					}
		
		
				}
			}
		}
		// MOVE FINAL //
		for (int i = 0; i < obj.size(); i++) {
			// Applies the step that move2 computed from the heading before this step's steering.
			if (((Fish)obj.get(i)).inEnabled) {
				((Fish)obj.get(i)).move3();
			}
		}

		
		
	}
	
}
