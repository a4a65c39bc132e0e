#!/usr/bin/env bash
# The private network that the pad's discovery needs, and the stand-in TVs on it (not part of the apps).
#
#   pleiades-net   bridge br0, nothing else; every other namespace hangs on it by a veth pair
#   pleiades-pad   lo + pad0 10.77.0.2/24   (the pad: test JVMs run here, see stubs/padns/bin/java)
#   pleiades-pad2  lo + pad0 10.77.0.3/24   (a second pad, for a second test run at the same time)
#   pleiades-tv1   lo + tv0  10.77.0.11/24  stand-in TV with settings stubs/tv/tv1.properties
#   pleiades-tv2   lo + tv0  10.77.0.12/24  stand-in TV with settings stubs/tv/tv2.properties
# No namespace has a route beyond 10.77.0.0/24; no address of the subnet other than these answers (e.g. 10.77.0.99).
# Like the namespaces, the TVs are one set for the whole machine: they log to /tmp/pleiades-tv/<name>.log (pid in
# <name>.pid), and run from classes compiled to /tmp/pleiades-tv/classes from this tree's stubs/src/main/java/stub/tv.
# stubs/target/tv is a link to /tmp/pleiades-tv, so the logs are also stubs/target/tv/<name>.log.
#
# Usage (as root, needs iproute2):  stubs/netns.sh [up|restart|stop]
#   up       (default) create what is missing, start the TVs that are not running; safe to run any number of times
#   restart  as up, but recompile and restart every TV
#   stop     stop the TVs and delete the namespaces
set -euo pipefail
STUBS="$(cd "$(dirname "$0")" && pwd)"
RUN=/tmp/pleiades-tv
NET=pleiades-net
PADS="pleiades-pad:10.77.0.2 pleiades-pad2:10.77.0.3"
TVS="tv1:10.77.0.11 tv2:10.77.0.12"
# a JDK: JAVA_HOME if it is one (surefire points it at stubs/padns, which is not), else the PATH's
if [ -x "${JAVA_HOME:-/nonexistent}/bin/javac" ]; then JAVA="$JAVA_HOME/bin/java" JAVAC="$JAVA_HOME/bin/javac"; else JAVA=java JAVAC=javac; fi

mkdir -p "$RUN" "$STUBS/target"
[ -L "$STUBS/target/tv" ] || { rm -rf "$STUBS/target/tv"; ln -s "$RUN" "$STUBS/target/tv"; }
exec 9>"$RUN/netns.lock"
flock 9

has_ns() { ip netns list | awk '{print $1}' | grep -qx "$1"; }

# namespace $1 with lo up and veth $2 (address $3) joined to the bridge through port $4
join() {
	has_ns "$1" || ip netns add "$1"
	ip -n "$1" link set lo up
	if ! ip -n "$1" link show "$2" >/dev/null 2>&1; then
		ip -n "$NET" link del "$4" 2>/dev/null || true
		ip -n "$NET" link add "$4" type veth peer name "$2" netns "$1"
	fi
	ip -n "$NET" link set "$4" master br0 up
	ip -n "$1" addr replace "$3/24" broadcast 10.77.0.255 dev "$2"
	ip -n "$1" link set "$2" up
}

tv_running() {
	local pid
	pid=$(cat "$RUN/$1.pid" 2>/dev/null) || return 1
	[ -f "$RUN/$1.log" ] && grep -q stub.tv "/proc/$pid/cmdline" 2>/dev/null
}

stop_tv() {
	local pid
	pid=$(cat "$RUN/$1.pid" 2>/dev/null) || return 0
	if grep -q stub.tv "/proc/$pid/cmdline" 2>/dev/null; then
		kill "$pid" 2>/dev/null || true
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
	fi
	rm -f "$RUN/$1.pid"
}

compile() {
	mkdir -p "$RUN/classes"
	"$JAVAC" -nowarn -d "$RUN/classes" "$STUBS"/src/main/java/stub/tv/*.java
}

start_tv() {
	ip netns exec "pleiades-$1" setsid "$JAVA" -cp "$RUN/classes" stub.tv.StandInTv \
		"$STUBS/tv/$1.properties" "$RUN/$1.log" </dev/null >"$RUN/$1.out" 2>&1 9>&- &
	echo $! >"$RUN/$1.pid"
	# wait until it answers on its control port
	for _ in $(seq 100); do
		ip netns exec "pleiades-$1" bash -c "echo >/dev/tcp/$2/5099" 2>/dev/null && return 0
		sleep 0.1
	done
	echo "stand-in TV $1 did not start, see $RUN/$1.out" >&2
	return 1
}

case "${1:-up}" in
stop)
	for tv in $TVS; do stop_tv "${tv%%:*}"; done
	for ns in $(ip netns list | grep -o '^pleiades-[a-z0-9]*'); do ip netns del "$ns"; done
	exit 0 ;;
up|restart) ;;
*) echo "usage: $0 [up|restart|stop]" >&2; exit 2 ;;
esac

has_ns "$NET" || ip netns add "$NET"
ip -n "$NET" link set lo up
ip -n "$NET" link show br0 >/dev/null 2>&1 || ip -n "$NET" link add br0 type bridge
ip -n "$NET" link set br0 up
for p in $PADS; do n="${p%%:*}"; join "$n" pad0 "${p##*:}" "v-${n#pleiades-}"; done
for t in $TVS; do join "pleiades-${t%%:*}" tv0 "${t##*:}" "v-${t%%:*}"; done

[ -f "$STUBS/src/main/java/stub/tv/StandInTv.java" ] || exit 0
if [ "${1:-up}" = restart ] || [ ! -f "$RUN/classes/stub/tv/StandInTv.class" ]; then
	for t in $TVS; do stop_tv "${t%%:*}"; done
	compile
fi
for t in $TVS; do
	tv_running "${t%%:*}" && continue
	stop_tv "${t%%:*}"
	start_tv "${t%%:*}" "${t##*:}"
done
