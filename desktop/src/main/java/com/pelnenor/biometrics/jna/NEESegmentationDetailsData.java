/*
 * Converts eye segmentation details to and from a fixed native block made of two identical
 * 260-byte halves, inner boundary first and outer boundary second. Each half holds a 4-byte
 * availability flag, where nonzero means true, followed by 32 points stored as x,y int pairs. Both
 * directions use the same offsets within a half and reach the second half by sharing the pointer
 * 260 bytes forward.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NEESegmentationDetails;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Pointer;

import java.awt.Point;

@Deprecated
public final class NEESegmentationDetailsData extends NStructure<NEESegmentationDetails> {

	public NEESegmentationDetailsData() {
		// 520 = 2 × (4 + 32 × 8), the two boundary halves back to back.
		super(520L);
	}

	@Override
	protected NEESegmentationDetails doGetObject() {
		NEESegmentationDetails value = new NEESegmentationDetails();
		Pointer p = new Pointer(Pointer.nativeValue(this));
		value.innerBoundaryAvailable = p.getInt(0L) != 0;
		Point[] innerBoundaryPoints = value.getInnerBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			// Point i sits at 4 + 8i within the half; for example, point 31 reads x at 252 and y
			// at 256, which ends exactly at 260.
			innerBoundaryPoints[i] = new Point(p.getInt(4 + 8 * i), p.getInt(4 + 8 * i + 4));
		}
		p = p.share(260L);
		value.outerBoundaryAvailable = p.getInt(0L) != 0;
		Point[] outerBoundaryPoints = value.getOuterBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			outerBoundaryPoints[i] = new Point(p.getInt(4 + 8 * i), p.getInt(4 + 8 * i + 4));
		}
		p = p.share(260L);
		return value;
	}

	@Override
	protected void doSetObject(NEESegmentationDetails value) {
		Pointer p = new Pointer(Pointer.nativeValue(this));
		p.setInt(0L, value.innerBoundaryAvailable ? 1 : 0);
		Point[] innerBoundaryPoints = value.getInnerBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			// Every one of the 32 array entries must be non-null, or the write stops partway with
			// a NullPointerException.
			p.setInt(4 + 8 * i, innerBoundaryPoints[i].x);
			p.setInt(4 + 8 * i + 4, innerBoundaryPoints[i].y);
		}
		p = p.share(260L);
		p.setInt(0L, value.outerBoundaryAvailable ? 1 : 0);
		Point[] outerBoundaryPoints = value.getOuterBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			p.setInt(4 + 8 * i, outerBoundaryPoints[i].x);
			p.setInt(4 + 8 * i + 4, outerBoundaryPoints[i].y);
		}
		p = p.share(260L);
	}
}
