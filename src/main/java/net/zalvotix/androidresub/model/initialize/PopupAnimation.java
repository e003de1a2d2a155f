/*
 * Describes a popup's animation: whether it is an intro, its type, duration in seconds, compass
 * direction and easing, each restricted to the nested enums. Jackson maps it from JSON keys
 * isIntro, type, durationSeconds, direction and easing, and skips unknown keys. For Parcel
 * transport, each enum is stored as its ordinal int, and the Parcel constructor indexes the enum's
 * values() array in the same order to restore it.
 */
package net.zalvotix.androidresub.model.initialize;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupAnimation implements Parcelable {

  public enum CardinalDirection {NORTH, NORTHEAST, NORTHWEST, SOUTH, SOUTHEAST, SOUTHWEST, EAST, WEST}

  public enum EasingType {ACCELERATE, ACCELERATE_DECELERATE, DECELERATE, BOUNCE, OVERSHOOT}

  public enum AnimationType {FLY_IN, ZOOM, ROTATE}

  /**
   * Starts as true, so JSON without an isIntro key yields an intro animation.
   */
  @JsonProperty("isIntro")
  private boolean isIntro = true;
  @JsonProperty("type")
  private AnimationType animationName;
  @JsonProperty("durationSeconds")
  private float animationDurationSeconds;
  @JsonProperty("direction")
  private CardinalDirection direction;
  @JsonProperty("easing")
  private EasingType easingType;

  public PopupAnimation() {
  }

  /**
   * Field order here must match writeToParcel. Each int read back is an ordinal; for example,
   * SOUTH is written as 3 and restored as CardinalDirection.values()[3].
   */
  protected PopupAnimation(Parcel in) {
    // The boolean is carried as a byte, 1 for true and 0 for false, and any nonzero byte reads
    // back as true.
    isIntro = in.readByte() != 0;
    animationName = AnimationType.values()[in.readInt()];
    animationDurationSeconds = in.readFloat();
    direction = CardinalDirection.values()[in.readInt()];
    easingType = EasingType.values()[in.readInt()];
  }

  /**
   * Calls ordinal() on animationName, direction and easingType, so all three must be non-null
   * before parceling.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (isIntro ? 1 : 0));
    dest.writeInt(animationName.ordinal());
    dest.writeFloat(animationDurationSeconds);
    dest.writeInt(direction.ordinal());
    dest.writeInt(easingType.ordinal());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<PopupAnimation> CREATOR = new Creator<PopupAnimation>() {
    @Override
    public PopupAnimation createFromParcel(Parcel in) {
      return new PopupAnimation(in);
    }

    @Override
    public PopupAnimation[] newArray(int size) {
      return new PopupAnimation[size];
    }
  };

  @JsonProperty("isIntro")
  public boolean isIntro() {
    return isIntro;
  }

  @JsonProperty("isIntro")
  public void setIsIntro(boolean isIntro) {
    this.isIntro = isIntro;
  }

  @JsonProperty("type")
  public AnimationType getAnimationName() {
    return animationName;
  }

  @JsonProperty("type")
  public void setAnimationName(AnimationType animationName) {
    this.animationName = animationName;
  }

  @JsonProperty("durationSeconds")
  public float getAnimationDurationSeconds() {
    return animationDurationSeconds;
  }

  @JsonProperty("durationSeconds")
  public void setAnimationDurationSeconds(float animationDurationSeconds) {
    this.animationDurationSeconds = animationDurationSeconds;
  }

  @JsonProperty("direction")
  public CardinalDirection getDirection() {
    return direction;
  }

  @JsonProperty("direction")
  public void setDirection(CardinalDirection direction) {
    this.direction = direction;
  }

  @JsonProperty("easing")
  public EasingType getEasingType() {
    return easingType;
  }

  @JsonProperty("easing")
  public void setEasingType(EasingType easingType) {
    this.easingType = easingType;
  }

}
