#!/usr/bin/env bash
# Starts the app in Robolectric the way a phone would: the Application from the manifest, the
# launcher activity and the screens the app opens from there (see README, "Start").
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
for c in com/melvofen/android/MelvofenCapture com/melvofen/android/splashscreen/StartActivity; do
  if [ ! -f "target/classes/$c.class" ]; then
    echo "The app's start classes are not in the build yet ($c): see README, last section." >&2
    exit 1
  fi
done
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.lang=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  org.junit.runner.JUnitCore com.melvofen.android.AppStart
