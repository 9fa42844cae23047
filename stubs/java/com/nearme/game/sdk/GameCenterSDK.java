// Stand-in for the OPPO game-center SDK (the SDK is not rebuilt): onExit asks with a plain
// confirm dialog and calls the callback's exitGame on confirm.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nearme.game.sdk.callback.GameExitCallback;

public class GameCenterSDK {
	private static final GameCenterSDK INSTANCE = new GameCenterSDK();

	public static GameCenterSDK getInstance() {
		return INSTANCE;
	}

	public void onExit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity)
				.setTitle("\u9000\u51fa\u6e38\u620f\uff1f")
				.setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.exitGame();
					}
				})
				.setNegativeButton("\u7ee7\u7eed\u6e38\u620f", null)
				.show();
	}
}
