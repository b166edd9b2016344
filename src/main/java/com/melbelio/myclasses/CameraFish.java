/*
 * Drives a wandering camera. Each move call picks a new random target once the current one is
 * reached, turns a heading gradually toward it, and eases a speed factor and an eye height toward
 * random targets. It then writes a look-at point and an eye position. Callers set speed,
 * inPositionY and inCameraCenterY, and read outCameraCenter, outCameraEye and outAngle after each
 * call. Position advances only after the outputs are written, so they describe the position before
 * this step.
 */
package com.melbelio.myclasses;

import com.melbelio.GL20.Vec3f;

import java.util.Random;

public class CameraFish {

	private double	angleA, angleB, angleC, angleD;
	private float	xLength, zLength, speedX, speedZ;

	private double tmpA;
	private float updateTimer = 0;
	private float updateTimerReload = 120;
	private float updateSpeedTo = 1;
	private float updateSpeedFrom = 1;
	private float updateSpeed = 1;
	private boolean destination = true;


	public float		speed			= 1f;
	public float		speed2			= 1f;
	private Random rnd = new Random();
	public float		inPositionY = 80;
	public float		inCameraCenterY = 100;

	public Vec3f	outCameraCenter = new Vec3f();
	public Vec3f	outCameraEye 	= new Vec3f();
	private Vec3f	position		= new Vec3f();
	private Vec3f	positionTo		= new Vec3f();

	public float	outAngle		= 0;


	private float startLength = 0;
	private float length = 0;
	private float halfLength = 0;

	public boolean	inUpDown = true;
	private float	updwnTimer = 0;
	private float	uppdwnto 		= 0;
	private float	uppdwn 			= 0;

	public CameraFish() {
		position.y = 0;

	}

	public void calcUpDown() {
		if (inUpDown) {
			updwnTimer -= 1;
			if (updwnTimer < 0) {
				// Each new target height, in 0 to 200, is held for 960 to 1260 calls; the eye
				// closes 1/600 of the remaining gap per call.
				updwnTimer	= rnd.nextFloat() * 300 + 960;
				uppdwnto 	= rnd.nextFloat() * 200;
			}
			uppdwn += (uppdwnto - uppdwn) / 600;
		}
	}

	public void move() {
		// CHECK IF NEW DESTINATION IS NEEDED //
		if (positionTo.x + 50 > position.x  &&  positionTo.x - 50 < position.x) {
			if (positionTo.z + 50 > position.z  &&  positionTo.z - 50 < position.z) {
				destination = true;
			}
		}
		if (destination) {
			positionTo.x = rnd.nextFloat() * 600 - 300;
			positionTo.z = rnd.nextFloat() * 600 - 300;
			// Each new coordinate lies in -300 to 300; these steps push values between -60 and 60
			// outward by 60, so 10 becomes 70 and -10 becomes -70, and neither coordinate ends
			// within 60 of zero.
			if (positionTo.x < 60  &&  positionTo.x >=  0) positionTo.x += 60;
			if (positionTo.x > -60  &&  positionTo.x <  0) positionTo.x -= 60;
			if (positionTo.z < 60  &&  positionTo.z >=  0) positionTo.z += 60;
			if (positionTo.z > -60  &&  positionTo.z <  0) positionTo.z -= 60;
			startLength = Vec3f.distance(position, positionTo);
			halfLength = startLength * 1 / 2;
			destination = false;
		}
		calcUpDown();


		// SET NEW UPDATE SPEED //
		if (updateTimer < 0) {
			// Each speed target, in 0.4 to 1.4, lasts 120 to 240 calls. updateSpeed steps by a
			// sixtieth of the from-to gap until it passes the target, so going from 1.0 to 0.4 it
			// falls 0.01 per call for about 60 calls.
			updateTimer = updateTimerReload * rnd.nextFloat() + 120;
			updateSpeedFrom = updateSpeed;
			updateSpeedTo = rnd.nextFloat() * 1f + 0.4f;
		}
		updateTimer -= 1;
		if (updateSpeedTo - updateSpeedFrom < 0) {
			if (updateSpeed > updateSpeedTo) {
				updateSpeed += (updateSpeedTo - updateSpeedFrom) / 60;
			}
		} else
		if (updateSpeedTo - updateSpeedFrom > 0) {
			if (updateSpeed < updateSpeedTo) {
				updateSpeed += (updateSpeedTo - updateSpeedFrom) / 60;
			}
		}



		// CALCULATE ANGLE //
		xLength = ( positionTo.x - position.x );
		zLength = ( positionTo.z - position.z );
		// The heading from atan2(x, z) is 0 along +z and 90 along +x, matching the sin/cos use
		// below. The error is wrapped into -180 to 180 so the turn goes the short way: target 170
		// with angleB -170 gives 340, wrapped to -20.
		angleA = angleD = ( Math.atan2(xLength, zLength) * (180/Math.PI) );
		tmpA = (angleA - angleB);
		if (tmpA >= 180 || tmpA <= -180) {	// GÅR DET SNABBARE ATT SVÄNGA MOTSATS RIKTNING?
			angleA = tmpA - Math.round(tmpA / 360) * 360;
		} else {							// ANNARS TITTA I NORMAL RIKTNING
			angleA = tmpA;
		}
		// angleC becomes (previous angleC + error) / 90 and is added whole to angleB, so with
		// angleC 0 and an error of 90 the heading turns 1 degree this call.
		angleC += angleA;
		angleC /= 90;
		angleB += angleC / 1;
		// ---------------------------------------------------------------------------- //



		// DISTANCE TO DESTINATION //
		length = Vec3f.distance(position, positionTo);


		// NORMAL CAMERA MOVEMENT //
		speedX = (float) (Math.sin(angleB * (Math.PI / 180)) * speed * updateSpeed);
		speedZ = (float) (Math.cos(angleB * (Math.PI / 180)) * speed * updateSpeed);
		
		// The look-at point sits 6 units ahead along the heading, at the fixed height
		// inCameraCenterY.
		outCameraCenter.x = position.x + (float) (Math.sin(angleB * (Math.PI / 180)) * 6);
		outCameraCenter.y = inCameraCenterY;
		outCameraCenter.z = position.z + (float) (Math.cos(angleB * (Math.PI / 180)) * 6);
		outCameraEye.x = position.x;
		outCameraEye.y = inPositionY + uppdwn;
		outCameraEye.z = position.z;

		// OUTPUT ANGLE DATA //
		outAngle = (float) angleC;
		
		// MOVEMENT //
		position.x += speedX;
		position.z += speedZ;
	}

}
