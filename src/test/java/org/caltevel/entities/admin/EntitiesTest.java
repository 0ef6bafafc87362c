/*
 * Tests three behaviours of the admin entities: Guids keeping its date text next to the parsed
 * date; Users joining the ids, names and guids of its lists with commas in list order; and the
 * JSON and toString output of Users.
 */
package org.caltevel.entities.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.caltevel.core.util.DateUtil;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class EntitiesTest {

	@Test
	void guidsTakesItsDateFromText() throws Exception {
		Guids guids = new Guids();
		guids.setIndateText("2020-03-04");
		assertEquals(DateUtil.YMD.parse("2020-03-04"), guids.getIndate());
		// A failed parse is expected to throw, yet still store the text, while the date from the
		// last good parse stays.
		assertThrows(IllegalArgumentException.class, () -> guids.setIndateText("not a date"));
		assertEquals("not a date", guids.getIndateText());
		assertEquals(DateUtil.YMD.parse("2020-03-04"), guids.getIndate());
	}

	@Test
	void usersJoinTheirIdsAndNames() {
		Users users = new Users();
		Roles a = new Roles();
		a.setRoleId("R1");
		a.setRoleName("管理员");
		Roles b = new Roles();
		b.setRoleId("R2");
		b.setRoleName("注册用户");
		users.setRoleList(Arrays.asList(a, b));
		Department d = new Department();
		d.setDepId("D1");
		d.setDepName("总部");
		users.setDepartmentList(Arrays.asList(d));
		Guids g1 = new Guids();
		g1.setGuid("G1");
		Guids g2 = new Guids();
		g2.setGuid("G2");
		users.setGuidList(Arrays.asList(g1, g2));
		assertEquals("R1,R2", users.getRoleId());
		assertEquals("管理员,注册用户", users.getRoleNames());
		assertEquals("D1", users.getDepId());
		assertEquals("总部", users.getDepNames());
		assertEquals("G1,G2", users.getGuid());
	}

	@Test
	void datesAreWrittenAsDateTimeInJson() throws Exception {
		Users users = new Users();
		users.setPwd("secret");
		users.setIndate(DateUtil.Y2DTIME_FORMAT.parse("2020-01-02 03:04:05"));
		// The ObjectMapper is plain, with no settings, so both the date pattern and the missing
		// password have to come from Users itself.
		String json = new ObjectMapper().writeValueAsString(users);
		assertTrue(json.contains("\"indate\":\"2020-01-02 03:04:05\""), json);
		assertFalse(json.contains("secret"), json);
		// toString is expected to leave the password out as well.
		assertFalse(users.toString().contains("secret"), users.toString());
	}
}
