package org.synorel.audiodsp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.util.classutil.ConstantObject;

/**
 * Class that represents event triggered by AudioProblemDetector
 *
 */
public final class AudioDSPEvent implements Serializable {

	/**
	 * These stay null or 0.0 on DETECTION_COMPLETED events, which carry no result data.
	 */
	private String resultMessage;
	private double problemProbability;
	private String problemClass;

	/**
	 * Enum defining possible event types
	 */
	public static final class Type extends ConstantObject {
		/**
		 * Processing completed event type, there is severe problem
		 */
		public static final Type PROBLEM_SEVERE = new Type("problem-severe");
		/**
		 * Processing completed event type, there is possible problem (warning)
		 */
		public static final Type PROBLEM_WARNING = new Type("problem-warning");
		/**
		 * Processing completed event type, there is possible problem (info)
		 */
		public static final Type PROBLEM_INFO = new Type("problem-info");
		/**
		 * Processing completed event type, there is no data for problem detection
		 */
		public static final Type PROBLEM_NOT_AVAILABLE = new Type("problem-not-available");

		/**
		 * Detection finished for the whole stream
		 */
		public static final Type DETECTION_COMPLETED = new Type("detection-completed");

		private Type(String name) {
			super(name);
		}
	}

	/**
	 * Package-private, so only code in org.synorel.audiodsp creates events.
	 */
	static AudioDSPEvent create(Type type) {
		return new AudioDSPEvent(type);
	}

	private final Type _type;

	private AudioDSPEvent(Type type) {
		_type = type;
	}

	/**
	 * Getter for event type
	 * 
	 * @return event type
	 */
	public Type getType() {
		return _type;
	}

	@Override
	public String toString() {
		return "Type: " + getType().getName() + "\n" + "ProblemProbablity: " + getProblemProbability() + "\n"
				+ "ResultMessage: " + getResultMessage() + "\n" + "Result data: " + partialResults.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares the hash of the toString text, so it covers type, probability, message
		// and partial results but not the problem class.
		return (o instanceof AudioDSPEvent) && (o.hashCode() == this.hashCode());
	}

	@Override
	public int hashCode() {
		// The hash follows every setter and addPartialResult, so an event changes its hash when
		// modified after being stored in a hash-based collection.
		return toString().hashCode();
	}

	private List<String> partialResults = new ArrayList<>();

	/**
	 * Getter for problem probability
	 * 
	 * @return problem probability
	 */
	public double getProblemProbability() {
		return problemProbability;
	}

	public void setProblemProbability(double problemProbability) {
		this.problemProbability = problemProbability;
	}

	public String getResultProblemClass() {
		return problemClass;
	}

	public void setResultProblemClass(String problemClass) {
		this.problemClass = problemClass;
	}

	/**
	 * Getter for result message. Message describe detected problem in prose.
	 * 
	 * @return result message
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public void addPartialResult(String result) {
		// The list is created at construction; this recreates it only if it has been set to null.
		if (partialResults == null) {
			partialResults = new ArrayList<>();
		}
		partialResults.add(result);
	}

	/**
	 * Flag indicationg if the results are final for the given audio file
	 * 
	 * @return true if processing of the given audio file completed
	 */
	public boolean isFinal() {
		// Only the completion event is final; every problem event, whatever its level, returns
		// false.
		return Type.DETECTION_COMPLETED.equals(_type);
	}
}
