/*
 * Moves a shark toward random target points, with one move call per step. That call picks a new
 * target on arrival, ramps a speed factor, steers the heading angleB toward the target, oscillates
 * the height and then advances position. outPosition is copied before the advance, so it trails
 * position by one step.
 */
package com.melbelio.myclasses;

import com.melbelio.GL20.Vec3f;

import java.util.Random;

public class FishShark
{
	
	private double angleA;
	private double angleB;
	private double angleC;
	private float speedX;
	private float speedZ;
	private double tmpA;
	private float xLength;
	private float zLength;
	private boolean destination = true;
	private Random rnd = new Random();
	private float wipp = rnd.nextFloat()*6f;
	private float wippaddv = .5f;
	private float uppdwn = rnd.nextFloat()*6f;
	private float uppdwnaddv = .1f;
	private float uppdwnto = 0f;
	public float speed = 1f;
	public float speed2 = 1f;
	public float inPositionY = 120f;
	public Vec3f outCameraCenter = new Vec3f();
	public Vec3f outCameraEye = new Vec3f();
	private Vec3f position = new Vec3f();
	private Vec3f positionTo = new Vec3f();
	public Vec3f outPosition = new Vec3f();
	public float outAngle = 0f;
	public boolean wiggle = true; 
	private float startLength = 0f;
	private float length = 0f;
	private float halfLength = 0f;
	
	private float updateTimer = 0f;
	private float updateTimerReload = 120f;
	private float updateSpeedTo = 1f;
	private float updateSpeedFrom = 1f;
	private float updateSpeed = 1f;
	
	public FishShark()
	{
		position.x = (rnd.nextFloat()*800f)-400f;
		position.z = (rnd.nextFloat()*800f)-400f;
	}

	
	public void move()
	{
		// Pick a new destination once close to the current one
		if(positionTo.x+50f > position.x && positionTo.x-50f < position.x &&
		   positionTo.z+50f > position.z && positionTo.z-50f < position.z)
		   {
				destination = true;
		   }
		
		if(destination == true)
		{
			// Targets span -400..400 per axis; the pushes below leave each coordinate at least 60
			// from 0, so x 20 becomes 80 and x -10 becomes -70.
			positionTo.x = (rnd.nextFloat()*800f)-400f;
			positionTo.z = (rnd.nextFloat()*800f)-400f;

			// Keep the destination away from the center
			if(positionTo.x < 60f && positionTo.x >= 0f) positionTo.x = positionTo.x+60f;
			if(positionTo.x > -60f && positionTo.x < 0f) positionTo.x = positionTo.x-60f;
			if(positionTo.z < 60f && positionTo.z >= 0f) positionTo.z = positionTo.z+60f;
			if(positionTo.z > -60f && positionTo.z < 0f) positionTo.z = positionTo.z-60f;
			
			startLength = Vec3f.distance(position, positionTo);
			halfLength = startLength*.5f;
			destination = false;
		}
		
		if(updateTimer < 0f)
		{
			// Speed phases last 120..240 calls and aim at a factor in 0.2..1.2, ramped by a
			// sixtieth of the gap per call. Here updateSpeed scales only the vertical step, while
			// the horizontal step uses speed alone.
			updateTimer = (updateTimerReload*rnd.nextFloat())+120f;
			updateSpeedFrom = updateSpeed;
			updateSpeedTo = (rnd.nextFloat()*1f)+.2f;
		}
		updateTimer -= 1f;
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
				
		xLength = positionTo.x-position.x;
		zLength = positionTo.z-position.z;
		angleA = Math.atan2(xLength, zLength)*(180d/Math.PI);
		
		tmpA = angleA - angleB;
		
		// Wrap the heading difference into the -180..180 range
		if(tmpA >= 180d || tmpA <= -180d)
		{
			angleA = tmpA - Math.round(tmpA/360d)*360d;
		} else {
			angleA = tmpA;
		}
		// Dividing by 90 keeps angleC a small fraction of the difference. With angleC 0 and a 90
		// degree difference, angleC becomes 1, so angleB turns 1 degree this call.
		angleC += angleA;
		angleC /= 90f;
		angleB += angleC/(1f);

		length = Vec3f.distance(position, positionTo);
		speedX = (float)( (Math.sin((angleB) * (Math.PI / 180))*speed) );
		speedZ = (float)( (Math.cos((angleB) * (Math.PI / 180))*speed) );

		
		// uppdwnto starts at 0, so the first step flips direction and draws a ceiling in 0..80.
		// After that, the step reverses whenever the height passes the ceiling or reaches 0.
		uppdwn += (uppdwnaddv*updateSpeed);
		if(uppdwn > uppdwnto)
		{
			uppdwnaddv = -uppdwnaddv;
			uppdwnto = rnd.nextFloat()*80f;
		} else if(uppdwn <= 0.f)
		{
			uppdwnaddv = -uppdwnaddv;
			uppdwnto = rnd.nextFloat()*80f;
		}
		
		outPosition.x = position.x;
		outPosition.y = inPositionY+uppdwn;
		outPosition.z = position.z;
		
		wipp += wippaddv;
		if(wipp > 6f)
		{
			wippaddv = -wippaddv;
		} else if(wipp < -6f)
		{
			wippaddv = -wippaddv;
		}
		
		if(wiggle)
		{
			outAngle = (float)angleB+90f;
		} else {
			outAngle = (float)angleB+90f;
		}
		
		
		position.x += speedX;
		position.z += speedZ;
		
	}

}
