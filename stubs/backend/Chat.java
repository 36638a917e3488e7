/*
 * Stand-in for the e-government backend: the online consultation chat service, one line per
 * message. Users (the app) queue for agents; an agent is a connection whose first line is "agent", or the
 * console of Backend.main. Agent lines go to the current user as type-1 messages; user texts arrive at the
 * agent as "<user>: <text>"; lines starting with "* " are notices to the agent.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

class Chat {

	static final String SEP = "__##__##__";

	/** 一个连接：用户或客服。console 客服没有 socket，写到 System.out。 */
	private static final class Peer {
		final String name;
		final Socket socket;
		final PrintStream out;
		Peer partner;
		boolean greeted;
		int shownPos = -1, shownAgents = -1;

		Peer(String name, Socket socket) throws IOException {
			this.name = name;
			this.socket = socket;
			this.out = socket == null ? null : new PrintStream(socket.getOutputStream(), true, "UTF-8");
		}

		void send(String line) {
			if (out == null) {
				System.out.println("[chat] " + line);
			} else {
				out.print(line + "\n");
				out.flush();
			}
		}

		void close() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	private final ServerSocket server;
	private final List<Peer> agents = new ArrayList<Peer>(), queue = new ArrayList<Peer>();
	private int seq;
	private Peer console;

	Chat(ServerSocket server, ExecutorService pool) {
		this.server = server;
		pool.execute(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					pool.execute(() -> session(s));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Peer p : agents) {
				p.close();
			}
			for (Peer p : queue) {
				p.close();
			}
		}
	}

	private void session(Socket s) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			String first = in.readLine();
			if (first == null) {
				return;
			}
			String[] hello = first.split(SEP, -1);
			if (first.trim().equals("agent")) {
				Peer a = new Peer("kf" + next(), s);
				agentJoins(a);
				try {
					for (String line; (line = in.readLine()) != null;) {
						agentSays(a, line);
					}
				} finally {
					agentLeaves(a);
				}
			} else if (hello.length >= 3 && hello[1].equals("客户端")) {
				Peer u = new Peer(hello[2], s);
				synchronized (this) {
					queue.add(u);
					dispatch();
				}
				try {
					for (String line; (line = in.readLine()) != null && !userLine(u, line);) {
					}
				} finally {
					userLeaves(u);
				}
			}
		} catch (IOException ignored) {
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized int next() {
		return ++seq;
	}

	/** 处理用户的一行；返回 true 表示用户要离开。 */
	private synchronized boolean userLine(Peer u, String line) {
		String[] p = line.split(SEP, -1);
		if (p.length == 7 && p[0].equals("phone") && p[1].equals("7")) {
			return true;
		}
		Peer a = u.partner;
		if (!u.greeted && p.length == 4 && p[0].isEmpty()) { // 登录行
			if (a != null) {
				u.greeted = true;
				u.send(Api.json(Api.obj("to", u.name, "from", a.name, "type", "-1", "msg", "您好，客服" + a.name + "为您服务")));
			}
		} else if (a != null && u.greeted) {
			String text = p.length >= 3 && p[0].equals(u.name) ? line.substring(p[0].length() + p[1].length() + 2 * SEP.length()) : line;
			a.send(u.name + ": " + text);
		}
		return false;
	}

	private synchronized void userLeaves(Peer u) {
		queue.remove(u);
		if (u.partner != null) {
			u.partner.send("* user " + u.name + " left");
			u.partner.partner = null;
		}
		dispatch();
	}

	private synchronized void agentJoins(Peer a) {
		agents.add(a);
		a.send("* you are " + a.name);
		dispatch();
	}

	private synchronized void agentSays(Peer a, String line) {
		Peer u = a.partner;
		if (u == null || !u.greeted) {
			a.send("* no user");
		} else {
			u.send(Api.json(Api.obj("type", "1", "msg", line, "from", a.name, "to", u.name)));
		}
	}

	private synchronized void agentLeaves(Peer a) {
		if (agents.remove(a) && a.partner != null) {
			Peer u = a.partner;
			u.send(Api.json(Api.obj("type", "4", "msg", "客服已下线", "from", a.name, "to", u.name)));
			u.partner = null;
		}
		a.partner = null;
		dispatch();
	}

	/** 空闲客服接待排在最前的用户；告诉其余排队的用户他们的位置。 */
	private void dispatch() {
		for (Peer a : agents) {
			if (a.partner == null && !queue.isEmpty()) {
				Peer u = queue.remove(0);
				a.partner = u;
				u.partner = a;
				a.send("* user " + u.name + " connected");
				u.send("{\"type\":\"0\"}");
			}
		}
		for (int i = 0; i < queue.size(); i++) {
			Peer u = queue.get(i);
			if (u.shownPos != i + 1 || u.shownAgents != agents.size()) {
				u.shownPos = i + 1;
				u.shownAgents = agents.size();
				u.send(Api.json(Api.obj("type", "-2", "user", u.name, "supportnum", agents.size(), "num", i + 1)));
			}
		}
	}

	// ---------------------------------------------------------------- console agent (kf0)

	synchronized void consoleAgent(boolean on) {
		if (on && console == null) {
			try {
				console = new Peer("kf0", null);
			} catch (IOException ignored) {
			}
			agentJoins(console);
		} else if (!on && console != null) {
			agentLeaves(console);
			console = null;
		}
	}

	synchronized void consoleSay(String text) {
		if (console == null) {
			System.out.println("[chat] type 'agent' first");
		} else {
			agentSays(console, text);
		}
	}

	synchronized String status() {
		StringBuilder sb = new StringBuilder("agents");
		for (Peer a : agents) {
			sb.append(' ').append(a.name).append(a.partner == null ? "(free)" : "(" + a.partner.name + ")");
		}
		sb.append(", queue");
		for (Peer u : queue) {
			sb.append(' ').append(u.name);
		}
		return sb.toString();
	}
}
