/*
 * Sends key presses and releases to native code with a has-modifiers flag, adds the typed
 * character on key down, and reports keyboard and navigation visibility when the configuration
 * changes. Keys that IsSystemKey reports return false, so the caller treats them as not consumed.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Forwards the keys of a hardware keyboard to native code. System keys are left to the platform.
 */
class PhysicalKeyboardAndroid extends KeyboardAndroid
{
	private static final int kModuleId = 1;

	// The first configuration change always reports both visibilities.
	private int mHardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_UNDEFINED;
	private int mNavigationHidden = Configuration.NAVIGATIONHIDDEN_UNDEFINED;

	@Override
	int GetModuleId()
	{
		return kModuleId;
	}

	/**
	 * Returns whether the key was consumed. A key that types a character also sends that character.
	 */
	boolean OnKeyDown(int keyCode, KeyEvent event)
	{
		if (IsSystemKey(keyCode))
		{
			return false;
		}

		// Any meta state, such as shift, makes this flag true.
		NativeOnKeyDown(keyCode, !event.hasNoModifiers());

		// getUnicodeChar applies the event's meta state: A gives 97, and 65 with shift. Keys
		// without a character give 0 and send nothing.
		int character = event.getUnicodeChar();
		if (character != 0)
		{
			NativeOnCharacter(character);
		}
		return true;
	}

	boolean OnKeyUp(int keyCode, KeyEvent event)
	{
		if (IsSystemKey(keyCode))
		{
			return false;
		}

		NativeOnKeyUp(keyCode, !event.hasNoModifiers());
		return true;
	}

	void onConfigurationChanged(Configuration newConfig)
	{
		if (mHardKeyboardHidden != newConfig.hardKeyboardHidden)
		{
			mHardKeyboardHidden = newConfig.hardKeyboardHidden;
			// Only HARDKEYBOARDHIDDEN_NO counts as visible; YES and UNDEFINED both report false.
			NativeOnKeyboardVisibilityChanged(mHardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		}

		if (mNavigationHidden != newConfig.navigationHidden)
		{
			mNavigationHidden = newConfig.navigationHidden;
			NativeOnNavigationVisibilityChanged(mNavigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
		}
	}
}
