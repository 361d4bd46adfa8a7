#!/usr/bin/env bash
# Builds the shell and the stand-ins, starts the update server, the game server and murmurd on
# 127.0.0.1, then opens the shell's window (under Xvfb when there is no display).
set -euo pipefail
cd "$(dirname "$0")"
UPDATE_PORT=8000    # the port that assets/config.json names
GAME_PORT=${GAME_PORT:-7000}
VOICE_PORT=${VOICE_PORT:-64738}
T=$PWD/target

mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$T/classpath.txt"
CP="$T/classes:$(cat "$T/classpath.txt")"
if [ "$(uname -m)" = aarch64 ]; then
  # LWJGL 2 ships no arm64 library: Debian's goes first on the classpath under the name libGDX extracts.
  mkdir -p "$T/lwjgl-native" && cp /usr/lib/jni/liblwjgl.so "$T/lwjgl-native/liblwjgl64.so"
  CP="$T/lwjgl-native:$CP"
fi

# The update server's folder: version, query string, the lobby plug-in jar and the manifest.
SITE=$T/update-server
SHELL_DIR=$SITE/dshell/ACE333
rm -rf "$SITE" "$T/lobby-classes" && mkdir -p "$SHELL_DIR/classes" "$SHELL_DIR/configs" "$T/lobby-classes"
cp stubs/update-server/* "$SITE/"
javac -cp "$CP" -d "$T/lobby-classes" stubs/lobby/com/game/mega333/LobbyScreen.java
jar cf "$SHELL_DIR/classes/lobby_desktop.jar" -C "$T/lobby-classes" .
( cd "$SHELL_DIR" && {
  printf '{\n\t"date": %s,\n\t"files": [' "$(date +%s)"
  sep=''
  for f in $(find . -type f ! -path './configs/*' | sed 's|^\./||' | sort); do
    printf '%s\n\t\t{"fileName": "%s", "checksum": "%s"}' "$sep" "$f" "$(md5sum "$f" | cut -d' ' -f1)"
    sep=','
  done
  printf '\n\t]\n}\n'
} > configs/shell_file.json )

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
python3 -m http.server "$UPDATE_PORT" --bind 127.0.0.1 --directory "$SITE" > "$T/update-server.log" 2>&1 & pids+=($!)
java -cp "$CP" com.game.mega333.stubs.GameServer "$GAME_PORT" ${GAME_ENCRYPT:+encrypt} > "$T/game-server.log" 2>&1 & pids+=($!)
MUMBLE=$T/murmur && mkdir -p "$MUMBLE" && chmod 777 "$MUMBLE"
# A new murmurd database makes a new certificate, which the trust store of an earlier one refuses.
[ -e "$MUMBLE/murmur.sqlite" ] || rm -f assets/plumble-store.bks
printf 'database=%s/murmur.sqlite\nhost=127.0.0.1\nport=%s\nlogfile=\npidfile=\n' "$MUMBLE" "$VOICE_PORT" > "$MUMBLE/murmur.ini"
murmurd -fg -ini "$MUMBLE/murmur.ini" > "$T/murmur.log" 2>&1 & pids+=($!)
sleep 2

RUN=()
[ -n "${DISPLAY:-}" ] || RUN=(xvfb-run -a -s "-screen 0 1280x720x24")
cd assets
"${RUN[@]}" java -cp "$CP" -Dgame.server=127.0.0.1 -Dgame.port="$GAME_PORT" \
  -Dvoice.server=127.0.0.1 -Dvoice.port="$VOICE_PORT" -Dvoice.name="${VOICE_NAME:-player}" \
  com.game.mega333.desktop.DesktopLauncher
