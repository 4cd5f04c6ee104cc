/*
 * Works with client IP addresses. It reads the calling client's address from the current thread's
 * name, and turns a textual IPv4 or IPv6 address into an InetAddress after a shape check.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.wcexception.WCException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IP-адреса клиентов сервера.
 */
public final class Ip {
	/**
	 * Рабочие потоки сервера приложений, обслуживающие вызов клиента, несут в имени его адрес и
	 * порт в квадратных скобках, например "WorkerThread#3[192.168.1.10:51234]".
	 */
	private static final Pattern THREAD_CLIENT = Pattern.compile("\\[([0-9A-Fa-f.:]+):(\\d+)\\]");
	/**
	 * Four groups of one to three digits separated by dots; this checks the shape only, not the
	 * range of each number.
	 */
	private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

	private Ip() { }

	/**
	 * Адрес клиента, вызов которого обслуживает текущий поток.
	 * @return null, если поток не обслуживает удаленного клиента
	 */
	@Nullable
	public static String getCurrentThreadClientIpAddress() {
		Matcher m = THREAD_CLIENT.matcher(Thread.currentThread().getName());
		// Group 1 is the address inside the first bracketed address:port pair. For example,
		// "[::1:51234]" gives "::1", since the port is the digits after the last colon.
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Адрес из его текстовой записи (IPv4 или IPv6), без обращения к DNS.
	 * @throws WCException если строка - не IP-адрес
	 */
	@NotNull
	public static InetAddress getInetAddressFromString(@Nullable String address) throws WCException {
		// Text that neither has the dotted-quad shape nor contains a colon, such as a host name,
		// is rejected before getByName is reached.
		if (address == null || !(IPV4.matcher(address).matches() || address.indexOf(':') >= 0))
			throw new WCException("Wrong IP address: " + address, 0);
		try {
			return InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			throw new WCException("Wrong IP address: " + address, 0, e);
		}
	}
}
