/*
 * Steers one fish across the horizontal plane toward random target points, while its height and a
 * speed factor drift between random limits, and places a camera eye relative to it. calc updates
 * the target, height, speed factor and heading angleB (degrees). move2 turns that heading into a
 * per-step displacement in position. move3 adds the displacement to outPosition, clears it, and
 * derives outAngle and the camera eye. calcDirection is a separate timed random turn, and
 * moveBackX/moveBackZ restore one axis of outPosition from outPositionOld.
 */
package com.melbelio.myclasses;

import com.melbelio.GL20.GL20_Rotation3D;
import com.melbelio.GL20.Vec3f;

import java.util.Random;

public class Fish2
{
	
	public double angleA;
	public double angleB;
	public double angleC;
	public double angleD;
	private float speedX;
	private float speedZ;
	private double tmpA;
	private float xLength;
	private float zLength;
	public boolean inSpeedChange = true;
	public boolean inUpDown = true;
	
	private boolean destination = true;
	private Random rnd = new Random();
	public float outTime = (rnd.nextFloat()*100f);
	public float inTimeAddValue = .1f;
	private GL20_Rotation3D rot3D = new GL20_Rotation3D();
	private float angleAround = 0f;
	public float inAngleAround = 0f;
	private float wipp = rnd.nextFloat()*6f;
	private float wippaddv = .5f;
	private float uppdwn = rnd.nextFloat()*160f;
	private float uppdwnaddv = .1f;
	private float uppdwnto = uppdwn;
	public float inRadius = 50;
	public float speed = 1f;
	public float speed2 = 1f;
	public double tmpAngle = 0d;
	public float inPositionY = 120f;
	public Vec3f outCameraCenter = new Vec3f();
	public Vec3f outCameraEye = new Vec3f();
	
	public Vec3f position = new Vec3f();
	public Vec3f positionTest = new Vec3f();
	private Vec3f positionTo = new Vec3f();
	public Vec3f positionOut = new Vec3f();
	public Vec3f outPosition = new Vec3f();
	public Vec3f outPositionOld = new Vec3f();
	public float outAngle = 0f; 
	public float outAngleWiggle = 0f; 
	public boolean wiggle = true; 
	private float startLength = 0f;
	private float length = 0f;
	private float halfLength = 0f;
	
	private float updateTimer = 0f;
	private float updateTimerReload = 60f*7f;
	public float updateSpeedTo = 1f;
	private float updateSpeedFrom = 1f;
	private float updateSpeed = 1f;
	private float timerDir = 0f;
	private float timerDirReload = 120f;
	
	/**
	 * The start x and z are each random in -400..400; y is first set by move3.
	 */
	public Fish2()
	{
		outPosition.x = (rnd.nextFloat()*800f)-400f;
		outPosition.z = (rnd.nextFloat()*800f)-400f;
	}

	
	/**
	 * Consumes the displacement that move2 left in position and then zeroes it, so a second move3
	 * without a new move2 leaves x and z unchanged. The camera eye is placed at fish height,
	 * offset by rot3D's result for an 80-unit z offset turned by outAngle plus inAngleAround.
	 */
	public void move3()
	{
		angleD = angleB;
		outPosition.x += position.x;
		outPosition.y = inPositionY+uppdwn;
		outPosition.z += position.z;
		positionOut.x = 0f;
		positionOut.z = 0f;
		
		
		position.x = 0f;
		position.z = 0f;
		
		outAngle = (float)angleD+90f;
		rot3D.position.z = 80f;
		
		// Camera eye orbits behind the fish
		rot3D.rotation.y = outAngle+inAngleAround;
		rot3D.calc();
		outCameraEye.x = outPosition.x+rot3D.result.x;
		outCameraEye.y = outPosition.y;
		outCameraEye.z = outPosition.z+rot3D.result.z;
		angleAround += .5f;
		outTime -= inTimeAddValue;
	}
	
	
	public void move()
	{
	}
	
	
	public void moveBackX()
	{
		outPosition.x = outPositionOld.x;
	}

	
	public void moveBackZ()
	{
		outPosition.z = outPositionOld.z;
	}

	
	public void move2()
	{
		// Heading 0 moves along +z and 90 along +x, which matches atan2(dx, dz) in calcAngle; both
		// speed and the ramped updateSpeed scale the step.
		speedX = (float)( (Math.sin((angleB) * (Math.PI / 180))*speed) );
		speedZ = (float)( (Math.cos((angleB) * (Math.PI / 180))*speed) );
		
		position.x = speedX*updateSpeed;
		position.y = inPositionY+uppdwn;
		position.z = speedZ*updateSpeed;
		positionTest.x = outPosition.x;
		positionTest.z = outPosition.z;
	}

	
	public void calc()
	{
		calcCheckDestination();
		calcUpDown();
		calcSpeedChange();
		calcAngle();
		
	}

	
	public void calcDirection()
	{
		// timerDir starts at 0, so the first call already turns; later turns wait 60..540 calls.
		timerDir -= 1f;
		if(timerDir < 0f)
		{
			timerDir = (rnd.nextFloat()*480f)+60f;
			calcAngleAdd((rnd.nextFloat()*360f)-180f);
		}
	}

	
	public void calcCheckDestinationNew()
	{
		positionTo.x = (rnd.nextFloat()*400f)-200f;
		positionTo.z = (rnd.nextFloat()*400f)-200f;
	}

	
	public void calcCheckDestination()
	{
		// Arrival means being within 50 units of the target on both x and z, which is a square
		// rather than a circle. destination starts true, so the first call always picks a target.
		if(positionTo.x+50f > outPosition.x && positionTo.x-50f < outPosition.x &&
		   positionTo.z+50f > outPosition.z && positionTo.z-50f < outPosition.z)
		   {
				destination = true;
		   }
		
		if(destination == true)
		{
			calcCheckDestinationNew();
			destination = false;
		}
	}
	
	
	public void calcUpDownNew()
	{
		uppdwnto = rnd.nextFloat()*160f;
	}
	
	
	public void calcUpDown()
	{
		
		if(inUpDown)
		{
			// Each time the height passes above the ceiling uppdwnto or reaches 0, the step flips
			// sign and a new ceiling in 0..160 is drawn.
			uppdwn += (uppdwnaddv*updateSpeed);
			if(uppdwn > uppdwnto)
			{
				uppdwnaddv = -uppdwnaddv;
				calcUpDownNew();
			} else if(uppdwn <= 0.f)
			{
				uppdwnaddv = -uppdwnaddv;
				calcUpDownNew();
			}
		} else {
			uppdwn = 0f;
		}
		
	}

	
	public void calcSpeedChangeNewSpeed()
	{
		// A new phase lasts 120..540 calls and aims at a speed factor in 0.3..1.0, starting from
		// the current one.
		updateTimer = (updateTimerReload*rnd.nextFloat())+120f;
		updateSpeedFrom = updateSpeed;
		updateSpeedTo = (rnd.nextFloat()*.7f)+.3f;
	}

	
	public void calcSpeedChange()
	{
		if(inSpeedChange)
		{
			if(updateTimer < 0f)
			{
				calcSpeedChangeNewSpeed();
			}
			updateTimer -= 1f;
			// The factor moves by a sixtieth of the from-to gap per call and stops only once it is
			// past the target, so it may end slightly beyond it. For example, 1.0 to 0.4 steps by
			// -0.01 for about 60 calls.
			if(updateSpeedTo-updateSpeedFrom < 0f)
			{
				if(updateSpeed > updateSpeedTo)
				{
					updateSpeed += (updateSpeedTo-updateSpeedFrom)/60f;
				}
			} else if(updateSpeedTo-updateSpeedFrom > 0f)
			{    
				if(updateSpeed < updateSpeedTo)
				{
					updateSpeed += (updateSpeedTo-updateSpeedFrom)/60f;
				}
			}
		}
	}

	
	public void calcAngleAdd(float angleAdd)
	{
		xLength = positionTo.x-outPosition.x;
		zLength = positionTo.z-outPosition.z;
		angleA = Math.atan2(xLength, zLength)*(180d/Math.PI);
		
		angleA = angleAdd;
		
		// angleAdd is taken as the target heading itself; with angleB 0 and angleAdd 90, angleB
		// grows by 0.5 degrees.
		tmpA = angleA - angleB;
		
		if(tmpA >= 180d || tmpA <= -180d)
		{
			// Example: a difference of 270 becomes -90 and one of -270 becomes 90, the shorter
			// turn the other way.
			angleA = tmpA - Math.round(tmpA/360d)*360d;
		} else {
			angleA = tmpA;
		}

		angleC += angleA;
		angleC /= 2.;
		angleB += angleA/(180f);
	}

	
	public void calcAngle()
	{
		xLength = positionTo.x-outPosition.x;
		zLength = positionTo.z-outPosition.z;
		angleA = Math.atan2(xLength, zLength)*(180d/Math.PI);
		
		
		tmpA = angleA - angleB;
		
		// Wrap the heading difference into the -180..180 range
		if(tmpA >= 180d || tmpA <= -180d)
		{
			angleA = tmpA - Math.round(tmpA/360d)*360d;
		} else {
			angleA = tmpA;
		}

		// angleC averages the previous turn with the new difference, which smooths steering, and
		// angleB moves by 1/180 of it. For example, from angleC 0 and a 90 degree difference,
		// angleC becomes 45 and angleB grows by 0.25.
		angleC += angleA;
		angleC /= 2.;
		angleB += angleC/(180f);
		
        tmpAngle = 0d;
	}
}
