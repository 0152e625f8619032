#!/usr/bin/env bash
# Starts the TV app under Robolectric (its host here); actions are read from standard input.
# Usage: bash start.sh [stream-url]
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/classes:$(cat target/classpath.txt):target/androidx-test-monitor/classes.jar" \
    app.brironex.tv.TvStart "$@"
