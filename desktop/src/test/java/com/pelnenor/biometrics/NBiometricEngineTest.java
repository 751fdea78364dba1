/*
 * Drives the engine and client end to end on generated finger, face and iris images saved to
 * temporary files through NFExtractorTest helpers. Each test builds subjects with fingerSubject or
 * faceSubject, runs an operation and checks the returned NBiometricStatus. It then checks what the
 * operation leaves behind: templates, matching results, the gallery's ids and count, a task's
 * error, or the pixels a view draws. The seeds passed to ridges and face choose the image, and the
 * tests expect equal seeds to match and different seeds not to.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.biometrics.swing.NFaceView;
import com.pelnenor.biometrics.swing.NFingerView;
import com.pelnenor.biometrics.swing.NIrisView;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.util.concurrent.CompletionHandler;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The current API on generated samples read from files: subjects' templates (NBiometricEngine,
 * NBiometricClient), the gallery in memory and in an SQLite file, tasks, asynchronous operations
 * and the views of a subject's samples.
 */
public class NBiometricEngineTest {

	/**
	 * The rule gives each test a fresh folder, so the image files and the SQLite gallery are
	 * removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private NFinger finger(BufferedImage image) throws Exception {
		NFinger finger = new NFinger();
		// The image is written to a new file and read back as a grayscale image, so each finger
		// needs its own file from the folder.
		finger.setImage(NFExtractorTest.load(folder.newFile(), image));
		return finger;
	}

	private NSubject fingerSubject(String id, BufferedImage image) throws Exception {
		NSubject subject = new NSubject();
		subject.setId(id);
		subject.getFingers().add(finger(image));
		return subject;
	}

	private NSubject faceSubject(String id, BufferedImage image) throws Exception {
		NFace face = new NFace();
		face.setImage(NFExtractorTest.load(folder.newFile(), image));
		NSubject subject = new NSubject();
		subject.setId(id);
		subject.getFaces().add(face);
		return subject;
	}

	@Test
	public void subjectsAreEnrolledIdentifiedVerifiedListedAndDeleted() throws Exception {
		NBiometricClient client = new NBiometricClient();
		NSubject a = fingerSubject("a", NFExtractorTest.ridges(1));
		assertEquals(NBiometricStatus.OK, client.createTemplate(a));
		// This is the template of the first object found on the first finger, and the extractor
		// must find at least 10 minutiae on seed 1.
		NFRecord record = a.getFingers().get(0).getObjects().get(0).getTemplate();
		assertTrue(record.getMinutiae().size() >= 10);
		// The subject's template goes through NFExtractorTest.reread and must keep the same number
		// of minutiae.
		NTemplate read = NFExtractorTest.reread(a.getTemplate());
		assertEquals(record.getMinutiae().size(), read.getFingers().getRecords().get(0).getMinutiae().size());
		assertEquals(NBiometricStatus.OK, client.enroll(a));
		assertEquals(NBiometricStatus.OK, client.enroll(fingerSubject("b", NFExtractorTest.ridges(2))));

		// The probe reuses the id "b" but carries seed 1's image, so identification finds only
		// "a", while verification against the enrolled "b" fails.
		NSubject probe = fingerSubject("b", NFExtractorTest.ridges(1));
		assertEquals(NBiometricStatus.OK, client.identify(probe));
		assertEquals(1, probe.getMatchingResults().size());
		assertEquals("a", probe.getMatchingResults().get(0).getId());
		assertTrue(probe.getMatchingResults().get(0).getScore() >= 48);
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, client.verify(probe));
		assertArrayEquals(new String[] {"a", "b"}, client.listIds());
		assertEquals(NBiometricStatus.OK, client.delete("a"));
		// A second delete of the same id reports ID_NOT_FOUND, and after it the probe matches
		// nothing.
		assertEquals(NBiometricStatus.ID_NOT_FOUND, client.delete("a"));
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, client.identify(probe));
	}

	@Test
	public void faceTemplatesMatchTheSameFaceOnly() throws Exception {
		NBiometricEngine engine = new NBiometricEngine();
		NSubject a = faceSubject("a", NLExtractorTest.face(1, 160));
		assertEquals(NBiometricStatus.OK, engine.createTemplate(a));
		NLAttributes attributes = a.getFaces().get(0).getObjects().get(0);
		assertTrue(attributes.getBoundingRect().contains(160, 120));
		// the eyes, nose and mouth where the older API's detection finds them
		NLExtractor extractor = new NLExtractor();
		NGrayscaleImage image = NFExtractorTest.load(folder.newFile(), NLExtractorTest.face(1, 160));
		// Detection by NLExtractor on the same image gives the reference points. In each pair the
		// reference point comes first and the engine's point second; they must agree exactly in x
		// and y, and the engine's point must have positive confidence.
		NLEDetectionDetails details = extractor.detectFacialFeatures(image, extractor.detectFaces(image)[0]);
		NLFeaturePoint[][] points = {{details.getRightEyeCenter(), attributes.getRightEyeCenter()},
				{details.getLeftEyeCenter(), attributes.getLeftEyeCenter()}, {details.getNoseTip(), attributes.getNoseTip()},
				{details.getMouthCenter(), attributes.getMouthCenter()}};
		for (NLFeaturePoint[] p : points) {
			assertTrue(p[1].confidence > 0);
			assertEquals(p[0].x, p[1].x);
			assertEquals(p[0].y, p[1].y);
		}
		assertEquals(1, attributes.getTemplate().getRecords().size());
		assertEquals(1, NFExtractorTest.reread(a.getTemplate()).getFaces().getRecords().size());
		// The same seed verifies as OK, and a different seed gives MATCH_NOT_FOUND.
		assertEquals(NBiometricStatus.OK, engine.verify(a, faceSubject("b", NLExtractorTest.face(1, 160))));
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, engine.verify(a, faceSubject("c", NLExtractorTest.face(2, 160))));
	}

	@Test
	public void subjectMadeFromATemplateBufferIsVerified() throws Exception {
		NBiometricClient client = new NBiometricClient();
		NSubject a = fingerSubject("a", NFExtractorTest.ridges(1));
		assertEquals(NBiometricStatus.OK, client.createTemplate(a));
		NSubject stored = new NSubject();
		// Only the serialized template buffer is copied, so stored has no images and is verified
		// from the template alone.
		stored.setTemplateBuffer(a.getTemplateBuffer());
		assertEquals(NBiometricStatus.OK, client.verify(fingerSubject("probe", NFExtractorTest.ridges(1)), stored));
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, client.verify(fingerSubject("other", NFExtractorTest.ridges(2)), stored));
	}

	@Test
	public void blankImageIsABadObject() throws Exception {
		NBiometricEngine engine = new NBiometricEngine();
		// An all-zero gray image has no ridges. Enrollment fails with BAD_OBJECT on both the
		// subject and its finger, no object is made, and the gallery count stays at zero.
		NSubject blank = fingerSubject("blank", new BufferedImage(256, 320, BufferedImage.TYPE_BYTE_GRAY));
		assertEquals(NBiometricStatus.BAD_OBJECT, engine.enroll(blank));
		assertEquals(NBiometricStatus.BAD_OBJECT, blank.getFingers().get(0).getStatus());
		assertTrue(blank.getFingers().get(0).getObjects().isEmpty());
		assertEquals(0, engine.getCount());
	}

	@Test
	public void taskCreatesEnrollsAndVerifies() throws Exception {
		NBiometricEngine engine = new NBiometricEngine();
		// One task runs both operations on the given subject.
		NBiometricTask enroll = engine.createTask(EnumSet.of(NBiometricOperation.CREATE_TEMPLATE, NBiometricOperation.ENROLL),
				fingerSubject("a", NFExtractorTest.ridges(1)));
		engine.performTask(enroll);
		assertEquals(NBiometricStatus.OK, enroll.getStatus());
		assertEquals(1, engine.getCount());
		NBiometricTask verify = new NBiometricTask(EnumSet.of(NBiometricOperation.VERIFY));
		verify.getSubjects().add(fingerSubject("a", NFExtractorTest.ridges(2)));
		engine.performTask(verify);
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, verify.getStatus());
		// Running the same enroll task again finds the subject already in the gallery. The status
		// becomes NONE, and the task carries an error whose message says so.
		engine.performTask(enroll);
		assertEquals(NBiometricStatus.NONE, enroll.getStatus());
		assertTrue(enroll.getError().getMessage().contains("already enrolled"));
	}

	@Test
	public void asynchronousOperationsCallTheirHandlers() throws Exception {
		NBiometricEngine engine = new NBiometricEngine();
		// The latch counts both operations, since either completed or failed ends each one, and
		// the wait below limits the test to 60 seconds.
		CountDownLatch done = new CountDownLatch(2);
		AtomicReference<Object> enrolled = new AtomicReference<>(), failed = new AtomicReference<>();
		engine.enroll(fingerSubject("a", NFExtractorTest.ridges(1)), "a", new CompletionHandler<NBiometricStatus, String>() {
			@Override
			public void completed(NBiometricStatus result, String attachment) {
				enrolled.set(attachment + ":" + result);
				done.countDown();
			}

			@Override
			public void failed(Throwable exc, String attachment) {
				enrolled.set(exc);
				done.countDown();
			}
		});
		// A subject with no id makes the operation fail. Its handler receives the attachment
		// "none" with the error message, and the gallery keeps only "a".
		engine.enroll(fingerSubject(null, NFExtractorTest.ridges(2)), "none", new CompletionHandler<NBiometricStatus, String>() {
			@Override
			public void completed(NBiometricStatus result, String attachment) {
				failed.set(result);
				done.countDown();
			}

			@Override
			public void failed(Throwable exc, String attachment) {
				failed.set(attachment + ":" + exc.getMessage());
				done.countDown();
			}
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertEquals("a:OK", enrolled.get());
		assertEquals("none:the subject has no id", failed.get());
		assertEquals(1, engine.getCount());
	}

	@Test
	public void sqliteGalleryOutlivesItsClient() throws Exception {
		String file = folder.getRoot() + "/gallery.db";
		NBiometricClient first = new NBiometricClient();
		assertEquals(file, first.setDatabaseConnectionToSQLite(file).getFileName());
		assertEquals(NBiometricStatus.OK, first.enroll(fingerSubject("a", NFExtractorTest.ridges(1))));
		// Disposing the first client leaves the file in place, and a second client opened on the
		// same file lists "a".
		first.dispose();
		NBiometricClient second = new NBiometricClient();
		second.setDatabaseConnectionToSQLite(file);
		assertArrayEquals(new String[] {"a"}, second.listIds());
		NSubject again = fingerSubject("a2", NFExtractorTest.ridges(1));
		// With the second argument true, enrolling the same image under a new id is rejected with
		// DUPLICATE_FOUND, and the match names "a".
		assertEquals(NBiometricStatus.DUPLICATE_FOUND, second.enroll(again, true));
		assertEquals("a", again.getMatchingResults().get(0).getId());
		// A client with no database connection set starts with an empty gallery.
		assertEquals(0, new NBiometricClient().getCount());
	}

	@Test
	public void viewsDrawWhatTemplateCreationFinds() throws Exception {
		NSubject subject = faceSubject("a", NLExtractorTest.face(3, 160));
		subject.getFingers().add(finger(NFExtractorTest.ridges(3)));
		NIris iris = new NIris();
		iris.setImage(NFExtractorTest.load(folder.newFile(), NEExtractorTest.eye(4, 0)));
		subject.getIrises().add(iris);
		NFingerView fingerView = new NFingerView();
		fingerView.setFinger(subject.getFingers().get(0));
		NFaceView faceView = new NFaceView();
		faceView.setFace(subject.getFaces().get(0));
		NIrisView irisView = new NIrisView();
		irisView.setIris(iris);
		JComponent[] views = {fingerView, faceView, irisView};
		BufferedImage[] plain = new BufferedImage[views.length];
		// Each view is painted once before any template exists and again after template creation;
		// the count of differing pixels must not be zero.
		for (int i = 0; i < views.length; i++) {
			views[i].setSize(320, 320);
			plain[i] = NFExtractorTest.paint(views[i]);
		}
		assertEquals(NBiometricStatus.OK, new NBiometricEngine().createTemplate(subject));
		for (int i = 0; i < views.length; i++) {
			assertNotEquals(views[i].getClass().getSimpleName(), 0, NFExtractorTest.differing(plain[i], NFExtractorTest.paint(views[i])));
		}
	}
}
