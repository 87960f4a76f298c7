// Stand-in for the Play services Tasks API's OnCompleteListener: called once a Task is complete.
// Here Task calls it on the main looper.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
