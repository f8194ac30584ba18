/*
 * Logs in first with a wrong and then with the right password, and reads the logged-in user. It
 * adds a user, fails to add the same user again, lists two users, changes the new user's password
 * and logs in with it, then deletes that user. Last, it checks that logging out leaves no current
 * user, and that the program list reads as empty after the gateway's program file is removed.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldetec.lt_adapter.data.Program;
import com.meldetec.lt_adapter.data.User;

import java.util.List;

import org.junit.Test;

import xpod.longtooth.TestGateway;

/** Users: add, list, edit, delete, login and logout. */
public class UsersTest extends GatewayCase {
	private final DeviceManager.LoginUserCallback login = new DeviceManager.LoginUserCallback() {
		public void loginUserCallbackSuccess() { results.add("ok"); }
		public void loginUserCallbackFail() { results.add("fail"); }
	};
	private final DeviceManager.AddUserCallback add = new DeviceManager.AddUserCallback() {
		public void addUserCallbackSuccess() { results.add("ok"); }
		public void addUserCallbackFail() { results.add("fail"); }
	};

	@Test
	public void usersLogInOnlyWithTheirPasswordAndAreManaged() {
		dm.loginUser(new User("admin", "wrong", "1"), login);
		assertEquals("fail", result("LoginUser with a wrong password"));
		// The gateway accepts admin only with this password; "wrong" was refused above.
		dm.loginUser(new User("admin", "reef2016", "1"), login);
		assertEquals("ok", result("LoginUser"));
		dm.getUser(new DeviceManager.GetUserCallback() {
			public void getUserCallbackSuccess(User user) { results.add(user.name); }
			public void getUserCallbackFail() { results.add("fail"); }
		});
		assertEquals("admin", result("GetUser"));

		User bob = new User("bob", "fish", "0");
		dm.addUser(bob, add);
		assertEquals("ok", result("AddUser"));
		// The same user again: the gateway refuses the duplicate, and the callback gets "fail".
		dm.addUser(bob, add);
		assertEquals("fail", result("AddUser twice"));
		dm.getUsers(new DeviceManager.GetUsersCallback() {
			public void getUsersSuccess(List<User> users) { results.add(users); }
			public void getUsersFail() { results.add("fail"); }
		});
		// The two users are admin and bob.
		assertEquals(2, this.<List<?>>result("GetUsers").size());
		// Changed on the same object, so setUser sends the new password for the user that already
		// exists.
		bob.password = "coral";
		dm.setUser(bob, new DeviceManager.SetUserCallback() {
			public void setUserSuccess() { results.add("ok"); }
			public void setUserFail() { results.add("fail"); }
		});
		assertEquals("ok", result("SetUser"));
		dm.loginUser(new User("bob", "coral", "0"), login);
		assertEquals("ok", result("LoginUser with the new password"));
		dm.deleteUser(bob, new DeviceManager.DeleteUserCallback() {
			public void deleteUserSuccess(User user) { results.add("ok"); }
			public void deleteUserFail() { results.add("fail"); }
		});
		assertEquals("ok", result("DeleteUser"));

		DeviceManager.GetProgramsCallback programs = new DeviceManager.GetProgramsCallback() {
			public void getProgramsSuccess(List<Program> list) { results.add(list.size()); }
			public void getProgramsFail() { results.add("fail"); }
		};
		dm.getPrograms(programs);
		assertEquals(1, (int) result("GetPrograms"));
		// After this, GetPrograms is expected to find no programs.
		TestGateway.serve("cmd", "rm /root/program.xml");
		// setUser without a callback, followed by logoutUser. getUser must return null afterwards
		// even though a user was just set.
		dm.setUser(bob);
		dm.logoutUser();
		assertNull(dm.getUser());
		dm.getPrograms(programs);
		// Zero programs, to match the removal made on the gateway.
		assertEquals(0, (int) result("GetPrograms after the logout"));
	}
}
