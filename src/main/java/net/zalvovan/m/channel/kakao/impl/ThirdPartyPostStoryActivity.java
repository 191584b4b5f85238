package net.zalvovan.m.channel.kakao.impl;

import android.app.Activity;

/**
 * The activity class handed to Kakao.startPostStoryActivity; the Kakao SDK runs the story posting
 * itself.
 */
public class ThirdPartyPostStoryActivity extends Activity {
}
