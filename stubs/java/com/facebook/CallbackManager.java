// Stand-in for the Facebook SDK's CallbackManager (facebook-core): where an activity hands the
// sign-in result on. The stand-in sign-in answers without an activity result, so nothing arrives
// here and onActivityResult reports it was not handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
