package com.pelnenor.samples.fingers;

import com.pelnenor.biometrics.NFPosition;

import java.util.Arrays;
import java.util.List;

/**
 * What a HandSegmentSelector offers: a name, the kind of hand segment it selects and the positions
 * to choose from. Positions of the other kind are not offered.
 */
public final class Scenario {

	public static final Scenario ALL_PALMS = new Scenario("All palms", HandSegmentSelector.SelectionMode.PALMS, Arrays.asList(NFPosition.values()));
	public static final Scenario ALL_FINGERS = new Scenario("All fingers", HandSegmentSelector.SelectionMode.FINGERS, Arrays.asList(NFPosition.values()));

	private final String name;
	private final HandSegmentSelector.SelectionMode mode;
	private final List<NFPosition> positions;

	public Scenario(String name, HandSegmentSelector.SelectionMode mode, List<NFPosition> positions) {
		this.name = name;
		this.mode = mode;
		this.positions = positions;
	}

	public HandSegmentSelector.SelectionMode getMode() {
		return mode;
	}

	public List<NFPosition> getPositions() {
		return positions;
	}

	@Override
	public String toString() {
		return name;
	}
}
