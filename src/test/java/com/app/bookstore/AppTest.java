/*
 * A Robolectric check that starting the application leaves a user set and the install flag stored,
 * and gives an ObjectBox store that accepts a row and counts it.
 */
package com.app.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.app.bookstore.application.App;
import com.app.bookstore.bean.novelrecordbean.UserShelfBean;
import com.app.bookstore.util.ObjectBox;
import com.app.bookstore.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startOpensStoreAndGuestUser() {
        assertNotNull(App.UserInfo());
        // The test expects the flag as the string "1", not as a boolean.
        assertEquals("1", SPUtils.getInstance().getString("isAppInstall"));
        UserShelfBean row = new UserShelfBean();
        row.novelId = "n1";
        ObjectBox.get().boxFor(UserShelfBean.class).put(row);
        assertEquals(1, ObjectBox.get().boxFor(UserShelfBean.class).count());
    }
}
