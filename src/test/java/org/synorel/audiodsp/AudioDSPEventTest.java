/*
 * Checks that an AudioDSPEvent behaves as a value. Its text form, equality and hash code come
 * through a Java serialization round trip, and of the two types tried, only detection-completed
 * reports itself as final.
 */
package org.synorel.audiodsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class AudioDSPEventTest {

	private static AudioDSPEvent roundTrip(AudioDSPEvent event) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The output stream is closed before toByteArray is called, so every buffered byte is
		// flushed into the array before it is read back.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(event);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (AudioDSPEvent) in.readObject();
		}
	}

	@Test
	public void eventIsAValueThatSurvivesSerialization() throws Exception {
		AudioDSPEvent event = AudioDSPEvent.create(AudioDSPEvent.Type.PROBLEM_WARNING);
		event.setResultMessage("Possible Problem");
		event.setProblemProbability(60.5);
		event.addPartialResult("1.0\t2.0");
		// The expected text must match character for character: type, probability, message, then
		// the result data in brackets.
		assertEquals("Type: problem-warning\nProblemProbablity: 60.5\nResultMessage: Possible Problem\n"
				+ "Result data: [1.0\t2.0]", event.toString());

		AudioDSPEvent copy = roundTrip(event);
		// readObject builds a new object, so this passes only because equality compares content
		// rather than identity.
		assertEquals(event, copy);
		assertEquals(event.hashCode(), copy.hashCode());
		assertEquals(AudioDSPEvent.Type.PROBLEM_WARNING, copy.getType());
		assertFalse(copy.isFinal());

		AudioDSPEvent done = roundTrip(AudioDSPEvent.create(AudioDSPEvent.Type.DETECTION_COMPLETED));
		assertTrue(done.isFinal());
		assertNotEquals(event, done);
	}
}
