#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-ins for the server and the GPS device on
# 127.0.0.1, then runs the MIDlet under MicroEmulator (in a window when there is a display).
# A position for the GPS stand-in may follow, in degrees: ./start.sh 52.52 13.405
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/classes:target/test-classes:$(cat target/cp.txt)"
java -cp "$cp" stubs.StandInServer 8765 &
server=$!
java -cp "$cp" stubs.GpsDevice 8766 "$@" < /dev/null &
gps=$!
trap 'kill $server $gps 2>/dev/null' EXIT
if [ -n "${DISPLAY:-}" ]; then host=org.microemu.app.Main; else host=org.microemu.app.Headless; fi
java -cp "$cp" $host --appclassloader system com.google.googlenav.GoogleNav \
  --propertiesjad src/main/resources/app.jad
