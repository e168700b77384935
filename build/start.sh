#!/usr/bin/env bash
# The start: serves the content stand-in (stubs/content-server) on this machine, then starts the app
# under Robolectric as Android would (AppHost in src/test), pointed at it. Prints each screen reached
# and saves a PNG of each under target/screens/. Argument: the device, phone (default).
set -euo pipefail
cd "$(dirname "$0")/.."
device=${1:-phone}
bash stubs/content-server/start.sh 8000 >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest="AppHost#${device#--}" -Dloolookids.contentUrl=http://127.0.0.1:8000/
