# zendeno begin
JAVA_OPTS="-agentlib:jprofilerti=port=37519 $JAVA_OPTS"
LD_LIBRARY_PATH="/tmp/tests-root/c.z.i.n.a.P/testTomcatServerInstancesPickTheFolderOfSetenvSh/zendeno/bin/linux-x64:$LD_LIBRARY_PATH"
export JAVA_OPTS LD_LIBRARY_PATH
# zendeno end
