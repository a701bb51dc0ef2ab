/*
 * Writes an XML script whose names are $...$ placeholders, runs MyRunXML on it so the values come
 * from dsysample.properties, and then runs SampleCheck, whose log must contain only its success
 * line. The control database is prepared first, since both tools work against it.
 */
package com.ibm.mobileservices.sample;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MyRunXML applies a script whose $name$ values come from dsysample.properties; SampleCheck finds the result. */
public class SampleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void myRunXMLCreatesWhatSampleCheckLooksFor() throws Exception {
		TestSupport.controlDb();
		File script = tmp.newFile("sample.xml");
		StringBuffer users = new StringBuffer();
		// Three users, $user1$ to $user3$, each in $GROUP1$ with the same $password$.
		for (int i = 1; i <= 3; i++)
			users.append("<AddUser><Name>$user" + i + "$</Name><UserGroup>$GROUP1$</UserGroup><Password>$password$</Password></AddUser>");
		// The file subscription's source file is the script itself, so the named source path
		// exists when the script is applied.
		Files.write(script.toPath(), ("<?xml version=\"1.0\"?><!DOCTYPE Root SYSTEM \"mdas3.dtd\"><Root>"
				+ "<AddFileSubscription><Name>$JDBCSUB1$</Name><SubAdapter>DSYFILE</SubAdapter><DeviceTypes>Palm</DeviceTypes>"
				+ "<SourceFileName>" + script.getPath() + "</SourceFileName><TargetFileName>sample.xml</TargetFileName></AddFileSubscription>"
				+ "<AddSubscriptionSet><Name>$SUBSCRIPTION_SET1$</Name><IncludeSubscription><Name>$JDBCSUB1$</Name></IncludeSubscription></AddSubscriptionSet>"
				+ "<AddGroup><Name>$GROUP1$</Name><Enabled>Y</Enabled><IncludeSubscriptionSet><Name>$SUBSCRIPTION_SET1$</Name></IncludeSubscriptionSet></AddGroup>"
				+ users + "</Root>").getBytes("UTF-8"));
		MyRunXML.main(new String[] {script.getPath()});
		File log = new File(tmp.getRoot(), "check.log");
		SampleCheck.main(new String[] {log.getPath()});
		// trim drops any line break around the success message.
		assertEquals("Sample application created successfully!", new String(Files.readAllBytes(log.toPath())).trim());
	}
}
