package xml;

import com.angle.AngleVector;

/**
 * One user's place on a VirtualTrack: the progress (0 = start point, 1 = end point, beyond both
 * extrapolated), the track, and the user's own end points for the VT codes 10.
 */
public class VTParam {
	/**
	 * Progress 0.5 is the midpoint; 1.5 lies half a track past the end point.
	 */
	public float progress;
	public byte trackID;
	int sIndex, eIndex;
	AngleVector sPoint = new AngleVector();
	AngleVector ePoint = new AngleVector();

	VTParam() {}
}
