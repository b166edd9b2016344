/*
 * Holds one fish's state and the steps that move it. Wander direction, height and speed each drift
 * toward random targets, and calcAngleAdd turns the heading a fraction of the way toward a given
 * angle. move2 computes a one-call step and a proposed position in positionTest. move3 adds that
 * step to outPosition, clears it, and places an eye point offset through rot3D, so move2 must come
 * first in each cycle. Headings are in degrees, 0 along +z and 90 along +x.
 */
package com.melbelio.myclasses;

import com.melbelio.GL20.GL20_Rotation3D;
import com.melbelio.GL20.Vec3f;

import java.util.Random;

public class Fish {
	public double	angleA, angleB, angleC, angleD;
	private float	speedX			,speedZ;
	private double	tmpA;
	private float	xLength, zLength;

	public boolean	inSpeedChange 	= true;
	public boolean	inUpDown 		= true;

	public float	inRadius 		= 20;
	public float	inRadiusDet 	= 40;
	public float	inHight 		= 30;
	public boolean	inShark 		= false;
	
	public boolean	inEnabled 		= true;

	private Random		rnd 			= new Random();
	/**
	 * Starts below 100 and falls in move3 by inTimeAddValue times (updateSpeed + 0.2), which is
	 * 0.12 per call at speed 1, so it runs faster as the fish speeds up.
	 */
	public float		outTime = rnd.nextFloat() * 100;
	public float 		inTimeAddValue = 0.1f;

	private GL20_Rotation3D	rot3D 			= new GL20_Rotation3D();
	private float		angleAround		= 0;
	public float		inAngleAround	= 0;
	private float 		uppdwn 	 		= rnd.nextFloat() * 160;
	private float 		uppdwnto 	 	= uppdwn;
	
	public float		speed 			= 1f;
	public float		speed2 			= 1f;
	public double		tmpAngle 		= 0;
	public float		inPositionY 	= 100;
	public float		inUpDwnHeight 	= 160;

	public Vec3f		outCameraCenter = new Vec3f();
	public Vec3f		outCameraEye 	= new Vec3f();
	public Vec3f		position 		= new Vec3f();
	public Vec3f		positionTest	= new Vec3f();
	private Vec3f		positionTo		= new Vec3f();
	public Vec3f		positionOut		= new Vec3f();
	public Vec3f		outPosition		= new Vec3f();
	public Vec3f		outPositionOld  = new Vec3f();

	public float		outAngle			 = 0;
	public float		outAngleWiggle		 = 0;
	public boolean		wiggle = true;

	public float 	updateTimer = 0;
	private float 	updateTimerReload = 420;
	public float 	updateSpeedTo = 1;
	private float 	updateSpeed = 1;
	
	public Fish() {
		// The starting position is random in -400 to 400 on each horizontal axis.
		outPosition.x = (rnd.nextFloat() * 800 - 400);
		outPosition.z = (rnd.nextFloat() * 800 - 400);
	}

	public void move3() {
		
		angleD = angleB;

		outPosition.x += position.x;
		outPosition.y = inPositionY + uppdwn;
		outPosition.z += position.z;
		positionOut.x = 0;
		positionOut.z = 0;
		position.x = 0;
		position.z = 0;
		
		// rot3D takes this angle plus inAngleAround and a fixed 80 on z; its x and z result offset
		// the eye from the fish.
		outAngle = (float) angleD + 90;

		rot3D.position.z = 80;

		rot3D.rotation.y = outAngle + inAngleAround;
		rot3D.calc();

		outCameraEye.x = outPosition.x + rot3D.result.x;
		outCameraEye.y = outPosition.y;
		outCameraEye.z = outPosition.z + rot3D.result.z;

		angleAround += 0.5f;
		
		outTime -= inTimeAddValue * (updateSpeed + 0.2f);
	}	

	public void move() {
	}
	public void moveBackX() {
		outPosition.x = outPositionOld.x;
	}
	public void moveBackZ() {
		outPosition.z = outPositionOld.z;
	}
	public void move2() {
		speedX = (float) (Math.sin(angleB * (Math.PI / 180)) * speed);
		speedZ = (float) (Math.cos(angleB * (Math.PI / 180)) * speed);
		// position holds only this call's step along the heading, scaled by speed and updateSpeed,
		// until move3 applies it and clears it.
		position.x = speedX * updateSpeed;
		position.z = speedZ * updateSpeed;
		
		positionTest.x = outPosition.x + position.x;
		positionTest.y = inPositionY + uppdwn;
		positionTest.z = outPosition.z + position.z;
	}

	public void calc() {
		calcUpDown();
		calcSpeedChange();
	}

	public float	dir = 0;
	
	public float	timer = 0;
	public float	timerReload = 120;
	
	private float	timerDir = 0;

	private float	updwnTimer = 0;
	
	public boolean	jump = false;

	public void calcDirection() {
		timerDir -= 1;
		if (timerDir < 0) {
			// A new wander direction in 0 to 360 is drawn every 60 to 300 calls.
			timerDir = rnd.nextFloat() * 240 + 60;
			dir = rnd.nextFloat() * 360;
		}
	}

	public void calcCheckDestinationNew() {
		positionTo.x = rnd.nextFloat() * 400 - 200;
		positionTo.z = rnd.nextFloat() * 400 - 200;
	}
	public void calcUpDown() {
		if (inUpDown == true) {
			updwnTimer -= 1;
			if (updwnTimer < 0) {
				// Each target height, in 0 to inUpDwnHeight, lasts 600 to 900 calls and is
				// approached at 1/900 of the gap per call.
				updwnTimer = rnd.nextFloat() * 300 + 600;
				uppdwnto = rnd.nextFloat() * inUpDwnHeight;
			}
			uppdwn += (uppdwnto - uppdwn) / 900;
		}
	}

	public void calcSpeedChangeNewSpeed() {
		updateTimer = updateTimerReload * rnd.nextFloat() + 120;
		// Targets fall in 0.2 to 1.0 and last 120 to 540 calls. The draw is always below 1.0, so a
		// shark always gets exactly 1.0.
		updateSpeedTo = rnd.nextFloat() * 0.8f + 0.2f;
		if (inShark == true) {
			if (updateSpeedTo < 1.0f) {
				updateSpeedTo = 1.0f;
			}
		}
	}
	public void calcSpeedChange() {
		if (inSpeedChange == true) {
			updateTimer -= 1;
			if (updateTimer < 0) {
				calcSpeedChangeNewSpeed();
			}
			// Collision may set updateSpeedTo and updateTimer directly; either way the speed eases
			// 1/90 of the gap per call.
			updateSpeed += (updateSpeedTo - updateSpeed) / 90;
		}
	}

	public void calcAngleAdd(float angle, float angleSpeed) {
		angleA = angle;
		angleA -= angleB;
		// Dropping whole turns leaves the error within -360 to 360, and the folds below bring it
		// to above -180 and up to 180. Target 10 with angleB 350 gives -340, which folds to 20.
		angleA -= (int)(angleA / 360) * 360f;
		if (angleA > 180) {
			angleA = -(360 - angleA);
		} else if (angleA <= -180) {
			angleA = 360 - Math.abs(angleA);
		}
		
		// The turn is the error over 360 * angleSpeed + 10, so 20 degrees of error turns about
		// 0.09 at angleSpeed 0.6 and 2 at angleSpeed 0. angleB is then kept within -360 to 360.
		angleB += angleA / (360 * angleSpeed + 10);
		angleB -= (int)(angleB / 360) * 360f;
	}	

	public void calcAngle() {
		xLength = (positionTo.x - outPosition.x);
		zLength = (positionTo.z - outPosition.z);
		angleA = (Math.atan2(xLength, zLength) * (180/Math.PI));
		tmpA = angleA - angleB;
		// GÅR DET SNABBARE ATT SVÄNGA MOTSATS RIKTNING? //
		if (tmpA >= 180 || tmpA <= -180) {
			angleA = tmpA - Math.round(tmpA / 360) * 360;
		} else {
			angleA = tmpA;
		}
		angleC += angleA;
		// angleC is the running average of itself and the error, and angleB moves by a ninetieth
		// of it. positionTo comes from calcCheckDestinationNew, in -200 to 200 per axis.
		angleC /= 2;
		angleB += angleC / 90;
		tmpAngle = 0;
	}
}
