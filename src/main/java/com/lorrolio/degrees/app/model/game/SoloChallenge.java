/*
 * A solo challenge whose goal is set by a type constant and a target value, judged against the
 * pins dropped while playing. getResult works out a win or loss from the inherited pinsDropped
 * list the first time it is called and keeps that answer. The type, value, order, figures, pins
 * and any stored result travel in a parcel, so a restored challenge keeps an outcome that was
 * already decided.
 */
package com.lorrolio.degrees.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SoloChallenge extends Challenge implements Parcelable {
	
	public static final int TOTAL_DEGREES = 1;
	public static final int CORRECT_ANSWERS_IN_A_ROW = 2;
	public static final int CORRECT_ANSWERS = 3;
	
	private int challengeType;
	private int value;
	private int order;
	
  /**
   * Stays null until getResult decides the outcome or a parcel restores one.
   */
  private ChallengeResult result = null;

	public SoloChallenge(int id, int type, int value, int order, Localization localization) {
		super(id, localization);
		this.challengeType = type;
		this.value = value;
		this.order = order;
	}
	
	public SoloChallenge(int id, int type, int value, int order, Localization localization, List<Figure> figures) {
		super(id, localization, figures);
		this.challengeType = type;
		this.value = value;
		this.order = order;
	}
	
	/**
	 * order is left at 0 by this constructor.
	 */
	public SoloChallenge(int id, int type, int value, Localization localization) {
		super(id, localization);
		this.challengeType = type;
		this.value = value;
	}

	/**
	 * Once set, result is returned without being recomputed, so pins added later do not change it.
	 * Null pins add nothing and, for the in-a-row goal, break the streak: levels ultimate,
	 * ultimate, null, ultimate give a best streak of 2. Each goal wins when its count reaches
	 * value or more. Any other type throws.
	 */
	@Override
	public ChallengeResult getResult() {
    if (result == null) {
      int totalDegrees = 0;
      int correctAnswer = 0;
      int correctAnswerInARow = 0;
      int bestCorrectAnswerInARow = 0;
      switch (challengeType) {
        case TOTAL_DEGREES:
          for(Pin pin : pinsDropped) {
            if (pin != null) {
              totalDegrees += pin.getDegrees();
            }
          }
          if (totalDegrees >= value) {
            result = ChallengeResult.WIN;
          } else {
            result = ChallengeResult.LOSE;
          }
          break;
        case CORRECT_ANSWERS_IN_A_ROW:
          for(Pin pin : pinsDropped) {
            if (pin != null && (pin.getDegreesLevel() == Pin.DEGREES_LVL_ULTIMATE)) {
              correctAnswerInARow++;
              if (correctAnswerInARow > bestCorrectAnswerInARow) {
                bestCorrectAnswerInARow = correctAnswerInARow;
              }
            } else {
              correctAnswerInARow = 0;
            }
          }
          if (bestCorrectAnswerInARow >= value) {
            result = ChallengeResult.WIN;
          } else {
            result = ChallengeResult.LOSE;
          }
          break;
        case CORRECT_ANSWERS:
          for(Pin pin : pinsDropped) {
            if (pin != null && (pin.getDegreesLevel() == Pin.DEGREES_LVL_ULTIMATE)) {
              correctAnswer++;
            }
          }
          if (correctAnswer >= value) {
            result = ChallengeResult.WIN;
          } else {
            result = ChallengeResult.LOSE;
          }
          break;
        default:
          throw new IllegalStateException("Goal of challenge incorrectly define");
      }
    }
    return result;
	}

	public int getChallengeType() {
		return challengeType;
	}
	public void setChallengeType(int type) {
		this.challengeType = type;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SoloChallenge createFromParcel(Parcel in) {
			return new SoloChallenge(in);
		}
		public Object[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null result is written as an empty string, which getFromParcel turns back into null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(challengeType);
		dest.writeInt(value);
		dest.writeInt(order);
		dest.writeList(figures);
		dest.writeList(pinsDropped);
		dest.writeString(result == null ? "" : result.name());
	}
	
	public void getFromParcel(Parcel in) {
		this.setId(in.readInt());
		this.setChallengeType(in.readInt());
		this.setValue(in.readInt());
		this.setOrder(in.readInt());
		// readList adds into the lists that already exist, so figures and pinsDropped must be
		// non-null when this runs.
		in.readList(figures, Figure.class.getClassLoader());
		in.readList(pinsDropped, Pin.class.getClassLoader());
		try {
		  // An empty string is not a constant name, so valueOf throws and the result goes back to
		  // null, which lets getResult compute it again.
		  result = ChallengeResult.valueOf(in.readString());
		} catch (IllegalArgumentException e) {
		  result = null;
		}
	}
	public SoloChallenge(Parcel in) {
		this.getFromParcel(in);
	}
}
