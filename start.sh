#!/usr/bin/env bash
# Starts the TV app under Robolectric (its host here); actions are read from standard input.
# Usage: bash start.sh [-Dsite.KEY=PREFIX ...] [--force4k] [stream-url]
set -e
cd "$(dirname "$0")"
options=()
while [ "${1:0:2}" = "-D" ]; do options+=("$1"); shift; done
mvn -q -DskipTests compile </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dsun.net.http.allowRestrictedHeaders=true "${options[@]}" \
    -cp "target/classes:$(cat target/classpath.txt):target/androidx-test-monitor/classes.jar" \
    app.brironex.tv.TvStart "$@"
