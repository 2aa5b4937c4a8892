#!/usr/bin/env bash
# Starts Swapit as a user does: the JNLP page served on localhost, the applet in IcedTea-Web's javaws.
set -eu
cd "$(dirname "$0")"
PORT=8765
[ -f target/swapit.jar ] || mvn -q -DskipTests package
rm -rf target/web
cp -r web target/web
cp target/swapit.jar target/web/
python3 -m http.server "$PORT" --bind 127.0.0.1 --directory target/web >/dev/null 2>&1 &
SERVER=$!
trap 'kill "$SERVER" 2>/dev/null' EXIT
sleep 1
javaws -Xnofork "http://localhost:$PORT/swapit.jnlp"
