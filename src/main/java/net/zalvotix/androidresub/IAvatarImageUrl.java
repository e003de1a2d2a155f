package net.zalvotix.androidresub;

/**
 * Source for InitializeUtil.getAvatarImageUrl: a Facebook name wins over the avatar name.
 */
public interface IAvatarImageUrl {

    String getAvatarUrl();

    String getFacebookName();
}
