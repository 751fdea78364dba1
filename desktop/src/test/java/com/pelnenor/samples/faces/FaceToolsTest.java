package com.pelnenor.samples.faces;

import static org.junit.Assert.assertTrue;

import com.pelnenor.cluster.TaskParameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The matcher parameters sent with a server matching task come from the settings the user edited.
 */
public class FaceToolsTest {

	@Test
	public void serverTaskCarriesTheEditedThreshold() {
		FacesSettings settings = FacesSettings.getInstance();
		int threshold = settings.getMatcherThreshold();
		settings.setMatcherThreshold(threshold + 12);
		try {
			List<TaskParameter> parameters = new ArrayList<TaskParameter>();
			FaceTools.addRemoteMatcherParametersFromApplicationSettings(parameters);
			assertTrue(parameters.stream().anyMatch(p -> p.getId() == 215 && p.getValue() == threshold + 12));
		} finally {
			settings.setMatcherThreshold(threshold);
		}
	}
}
