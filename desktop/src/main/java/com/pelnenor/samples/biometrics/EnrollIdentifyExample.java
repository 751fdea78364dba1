package com.pelnenor.samples.biometrics;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NFinger;
import com.pelnenor.biometrics.NIris;
import com.pelnenor.biometrics.NMatchingResult;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.images.NImage;

/**
 * Example of the current API: makes a subject of each image given, creates their templates,
 * enrolls the first two as person1 and person2, identifies the third (a second sample of
 * person1) and verifies it against person2.
 * <p>
 * Arguments: three pairs of a modality (finger, face or iris) and an image file.
 */
public final class EnrollIdentifyExample {

	private EnrollIdentifyExample() {
	}

	private static NSubject subject(String id, String modality, String file) throws Exception {
		NImage image = NImage.fromFile(file);
		NSubject subject = new NSubject();
		subject.setId(id);
		switch (modality) {
		case "finger":
			NFinger finger = new NFinger();
			finger.setImage(image);
			subject.getFingers().add(finger);
			break;
		case "face":
			NFace face = new NFace();
			face.setImage(image);
			subject.getFaces().add(face);
			break;
		case "iris":
			NIris iris = new NIris();
			iris.setImage(image);
			subject.getIrises().add(iris);
			break;
		default:
			throw new IllegalArgumentException("unknown modality " + modality + " (finger, face or iris)");
		}
		return subject;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 6) {
			System.err.println("Usage: EnrollIdentifyExample <finger|face|iris> <person1 image> <finger|face|iris> <person2 image>"
					+ " <finger|face|iris> <another person1 image>");
			System.exit(2);
		}
		NBiometricClient client = new NBiometricClient();
		NSubject[] subjects = {subject("person1", args[0], args[1]), subject("person2", args[2], args[3]), subject("probe", args[4], args[5])};
		for (NSubject subject : subjects) {
			System.out.println(subject.getId() + ": template " + client.createTemplate(subject));
		}
		for (int i = 0; i < 2; i++) {
			System.out.println("enroll " + subjects[i].getId() + ": " + client.enroll(subjects[i]));
		}
		NSubject probe = subjects[2];
		System.out.println("identify probe: " + client.identify(probe));
		for (NMatchingResult result : probe.getMatchingResults()) {
			System.out.println("  " + result.getId() + " score " + result.getScore());
		}
		probe.setId("person2");
		NBiometricStatus status = client.verify(probe);
		System.out.println("verify probe as person2: " + status
				+ (probe.getMatchingResults().isEmpty() ? "" : " (score " + probe.getMatchingResults().get(0).getScore() + ")"));
		client.dispose();
	}

}
